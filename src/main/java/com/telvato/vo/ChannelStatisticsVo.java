/*
 * Role data that the game sends as JSON to setChannelStatistics; fastjson fills the fields from
 * keys of the same names. type tells the event: 1 and 3 update the role, 2 creates it, 4 and 5
 * are not sent on to the channel.
 */
package com.telvato.vo;

import java.util.List;

public class ChannelStatisticsVo {

    public int type;
    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public long roleCreateTime;
    public String roleUnitId;
    public int vip;
    public long diamond;
    public long power;
    public String guildId;
    public String guildName;
    public int guildRoleId;
    public String guildRoleName;
    public List<ChannelStatisticsFriendVo> friends;
}
