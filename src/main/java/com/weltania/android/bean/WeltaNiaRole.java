/*
 * Holds the role data the game reports to the channel through onUpRole: text fields for identity,
 * level, server, party and power, plus gender and event enums. Only the ID, name, level, create
 * time and server can be read back. onUpRoleSuccess and onUpRoleFailure pass getRoleId to the game
 * as the message.
 */
package com.weltania.android.bean;

public class WeltaNiaRole {

    public enum Gender {
        male, female
    }

    /**
     * Kind of role change being reported, kept in roleEvent.
     */
    public enum Event {
        unknown, create, levelUp, online, offline
    }

    /**
     * Levels, times and amounts are kept as text, so nothing here parses or checks them, and unset
     * fields stay null.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String balance;
    private String createTime;
    private String partyId;
    private String partyName;
    private String vipLevel;
    private String rolePower;
    private String reincarnation;
    private String profession;
    /**
     * Both enums stay null until set; no default gender or event is assigned.
     */
    private Gender gender;
    private Event roleEvent;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
