/*
 * Stand-in for the NetEase IM UI kit's com.netease.nim.uikit.cache.TeamDataCache (not served; the
 * IM cloud can't be reached). The stand-in has P2P conversations only, no teams.
 */
package com.netease.nim.uikit.cache;

public class TeamDataCache {

    private static final TeamDataCache instance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return instance;
    }

    /** The member's nick in the team: there are no teams, so none. */
    public String getTeamNick(String teamId, String account) {
        return null;
    }
}
