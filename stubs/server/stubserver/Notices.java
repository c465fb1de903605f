/*
 * The stub server's platform notices (StubServer): the notices for the guide's city (a notice with
 * no cityCode goes to every city), the count the guide has not read, and the list newest first
 * with readStatus 1 unread / 2 read; listing them marks them read. Seed: data/notices.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Notices {

    /** A notice (NotifyInfo); readStatus is filled in per guide. */
    public static final class Notice {
        public int noticeId;
        public String noticeTitle = "";
        public long pushDate;
        public String noticeBrief = "";
        public String noticeCover = "";
        public String noticeUrl = "";
        public String cityCode = "";
        public int readStatus;
    }

    public final List<Notice> notices = StubServer.seed("notices", Notice.class);
    /** The ids each guide has read. */
    public final Map<Long, Set<Integer>> read = new HashMap<>();

    Notices(StubServer s) {
        s.api("pushNotice/getUnreadNoticeCount.do", r -> {
            Set<Integer> seen = seen(s.account.auth(r).guideId);
            return (int) forCity(r.param("cityCode")).stream().filter(n -> !seen.contains(n.noticeId)).count();
        });
        s.api("pushNotice/getGuideAppNoticeList.do", r -> {
            Set<Integer> seen = seen(s.account.auth(r).guideId);
            List<Notice> list = new ArrayList<>();
            for (Notice n : forCity(r.param("cityCode"))) {
                Notice copy = StubServer.GSON.fromJson(StubServer.GSON.toJson(n), Notice.class);
                copy.readStatus = seen.add(n.noticeId) ? 1 : 2;
                list.add(copy);
            }
            return list;
        });
    }

    private List<Notice> forCity(String cityCode) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.cityCode.isEmpty() || n.cityCode.equals(cityCode)) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparingLong((Notice n) -> n.pushDate).reversed());
        return list;
    }

    private Set<Integer> seen(long guideId) {
        return read.computeIfAbsent(guideId, id -> new HashSet<>());
    }
}
