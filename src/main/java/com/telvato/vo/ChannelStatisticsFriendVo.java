/*
 * One friend of the role in ChannelStatisticsVo.friends; isWife marks a spouse.
 */
package com.telvato.vo;

public class ChannelStatisticsFriendVo {

    public String roleId;
    public boolean isWife;
}
