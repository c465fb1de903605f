/*
 * Edits a multi-day route. Each outer row is one day, and its ListView shows that day's stops from
 * the matching inner list of the static datas. A day row can broadcast "add_oneday", open
 * AddScenic_Activity to add a scenic stop (type 1) or a room (type 2), or delete the day. Deleting
 * is refused with a message-only dialog when just one day is left. The inner ChildAdaper writes
 * each stop's day number and typed experience text straight back into datas. Deleting a day's only
 * stop removes the whole day when other days exist. Both adapters redraw by calling
 * notifyDataSetChanged on this outer adapter, which rebuilds every inner adapter.
 */
package com.mimenix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.store.AddScenic_Activity;
import com.mimenix.info.NewScenicInfo;
import com.mimenix.tools.MyTools;

import java.util.List;

public class RecyclerScenicParent_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static: one list of days, each a list of stops, shared by all instances and replaced by each
     * constructor.
     */
    public static List<List<NewScenicInfo>> datas;
    private Context mContext;
    private int routeId;

    public RecyclerScenicParent_Adapter(Context context, List<List<NewScenicInfo>> datas, int routeId) {
        this.mContext = context;
        RecyclerScenicParent_Adapter.datas = datas;
        this.routeId = routeId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_way_list, viewGroup, false);
        return new ViewHolderMain(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ((ViewHolderMain) holder).tvDay.setText("第 " + (position + 1) + " 天");
        ((ViewHolderMain) holder).listView.setAdapter(new ChildAdaper(datas.get(position), position));
        // Each bind also builds a fresh ChildAdaper for the day's list with the bound index; a
        // lone day hides its delete button.
        if (datas.size() == 1) {
            ((ViewHolderMain) holder).tvDel.setVisibility(View.GONE);
        } else {
            ((ViewHolderMain) holder).tvDel.setVisibility(View.VISIBLE);
        }

        ((ViewHolderMain) holder).tvOneday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An implicit broadcast with the 1-based number of the tapped day, read at tap
                // time; whatever receives "add_oneday" decides what to insert.
                Intent intent = new Intent("add_oneday");
                intent.putExtra("day", holder.getAdapterPosition() + 1);
                mContext.sendBroadcast(intent);
            }
        });
        ((ViewHolderMain) holder).tvScenic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddScenic_Activity.class);
                // sort is the day's current stop count plus one; for example, a day with 3 stops
                // sends sort 4. day is 1-based, and type 1 marks a scenic stop.
                intent.putExtra("sort", datas.get(holder.getAdapterPosition()).size() + 1);
                intent.putExtra("day", holder.getAdapterPosition() + 1);
                intent.putExtra("type", 1);
                intent.putExtra("routeId", routeId);
                mContext.startActivity(intent);
            }
        });
        ((ViewHolderMain) holder).tvRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddScenic_Activity.class);
                intent.putExtra("sort", datas.get(holder.getAdapterPosition()).size() + 1);
                intent.putExtra("day", holder.getAdapterPosition() + 1);
                // Same extras as the scenic button, but with type 2 for a room.
                intent.putExtra("type", 2);
                intent.putExtra("routeId", routeId);
                mContext.startActivity(intent);
            }
        });
        ((ViewHolderMain) holder).tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is already hidden for a lone day; this check shows the message-only
                // dialog anyway. With more days, the day is removed straight away, with no dialog.
                if (datas.size() == 1) {
                    showDelDialog(-1,"仅有一天不能被删除");
                } else {
                    datas.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            }
        });
    }

    /** 展示删除提示框  */
    private void showDelDialog(final int index, String msg) {
        // An index of -1 means message only: Cancel is hidden and Sure just closes. Any other
        // index removes that day from datas when Sure is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_pic, null);
        builder.setView(_view);
        final Dialog dialog = builder.create();
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The width is applied after show(), and the window is fixed at 280dp wide.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, mContext);
        dialog.getWindow().setAttributes(params);

        TextView tvMsg = (TextView) _view.findViewById(R.id.tvDialog_del_message);
        tvMsg.setText(msg);
        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);

        if (index == -1) {
            tvCancel.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == -1) {
                    dialog.dismiss();
                } else{
                    datas.remove(index);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Called by ChildAdaper after a delete. It redraws every day, which also rebuilds each inner
     * adapter with current indexes.
     */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private static class ViewHolderMain extends RecyclerView.ViewHolder {
        ListView listView;
        TextView tvOneday, tvScenic, tvRoom;
        TextView tvDay, tvDel;

        ViewHolderMain(View view) {
            super(view);
            listView = (ListView) view.findViewById(R.id.listItem_scenic);
            tvOneday = (TextView) view.findViewById(R.id.tvItem_way_add_oneday);
            tvScenic = (TextView) view.findViewById(R.id.tvAdd_way_scenic);
            tvRoom = (TextView) view.findViewById(R.id.tvAdd_way_room);
            tvDay = (TextView) view.findViewById(R.id.tvItem_way_day);
            tvDel = (TextView) view.findViewById(R.id.tvItem_way_day_del);
        }
    }

    /**
     * Lists one day's stops. mIndex is the day's position when the outer row was bound, and infos
     * is the inner list taken from datas at that time.
     */
    private class ChildAdaper extends BaseAdapter {
        private int mIndex;
        private List<NewScenicInfo> infos;

        ChildAdaper(List<NewScenicInfo> infos, int index) {
            this.infos = infos;
            this.mIndex = index;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ScenicHolder holder;
            // A stop with an empty name gets a fresh, unfilled view, not a recycled one that still
            // shows another stop and deletes it.
            if (view == null || infos.get(position).getScenicName().length() == 0) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_way_list2, null);
                holder = new ScenicHolder(view);
                view.setTag(holder);
            } else {
                holder = (ScenicHolder) view.getTag();
            }

            NewScenicInfo _info = infos.get(position);
            // Each stop's day is stamped as it is drawn: mIndex 0 gives day 1. The stop is also
            // written back into the outer data.
            _info.setDay(mIndex + 1);
            datas.get(mIndex).set(position, _info);
            // Stops with an empty name leave their fresh view unfilled; getScenicName must not be
            // null.
            if (_info.getScenicName().length() > 0) {

                // The connector line is hidden only on the day's first stop.
                holder.tvXian.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // Scenic type 1 gets the sight labels; any other value gets the restaurant labels.
                holder.tvType.setText(_info.getScenicType() == 1 ? "玩" : "吃");
                holder.tvCity.setText("城市 : " + _info.getCityName());
                holder.tvScenic.setText((_info.getScenicType() == 1 ? "景点 : " : "餐厅 : ") + _info.getScenicName());
                // The watcher of the stop this view showed before is removed first, so neither
                // this setText nor later typing writes into that stop.
                holder.etAwake.removeTextChangedListener(holder.watcher);
                holder.etAwake.setText(_info.getScenicExp());

                holder.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If this is the day's only stop and other days exist, the whole day is
                        // removed. For example, with 3 days where day 2 has one stop, day 2 goes
                        // and the later days move up one. Otherwise just this stop is removed,
                        // which can leave a lone day with no stops.
                        if (datas.size() > 1 && infos.size() <= 1) {
                            Log.w("devlog", "删除景点：" + mIndex);
                            datas.remove(mIndex);
                            update();
                        } else {
                            datas.get(mIndex).remove(position);
                            update();
                        }
                    }
                });

                // The view keeps only the watcher of the stop it shows now.
                holder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Log.w("devlog", "编写心得：" + s.toString() + "  mIndex=" + mIndex + "  i=" + position);
                        // Saves the text into datas at the day and stop indexes captured when this
                        // view was filled.
                        List<NewScenicInfo> _infos = datas.get(mIndex);
                        NewScenicInfo wInfo = _infos.get(position);
                        wInfo.setScenicExp(s.toString());
                        _infos.set(position, wInfo);
                        datas.set(mIndex, _infos);
                    }
                };
                holder.etAwake.addTextChangedListener(holder.watcher);

                holder.etAwake.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        Log.w("devlog", "监听 回车事件：" + actionId);
                        // 6 is EditorInfo.IME_ACTION_DONE: it hides the keyboard and drops focus.
                        // Returning false leaves the default handling of the action in place.
                        if (actionId == 6) {
                            MyTools.hideKeyBord(mContext);
                            textView.clearFocus();
                        }
                        return false;
                    }
                });
            }
            return view;
        }
    }

    /**
     * Caches one stop row's views. watcher holds the listener currently attached to etAwake so the
     * next fill can remove it.
     */
    private static class ScenicHolder {
        TextView tvXian, tvType, tvCity, tvScenic;
        ImageView ivDel;
        EditText etAwake;
        TextWatcher watcher;

        ScenicHolder(View view) {
            tvXian = (TextView) view.findViewById(R.id.tvChild_way_xian);
            tvType = (TextView) view.findViewById(R.id.tvChild_way_type);
            tvCity = (TextView) view.findViewById(R.id.tvChild_way_city);
            tvScenic = (TextView) view.findViewById(R.id.tvChild_way_scenic);
            ivDel = (ImageView) view.findViewById(R.id.ivChild_way_del);
            etAwake = (EditText) view.findViewById(R.id.etChild_way_awake);
        }
    }
}
