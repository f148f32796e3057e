/*
 * Describes a space: its name, description, creation time, icon, join mode and identifier.
 */
package com.calmevel.baob.network.response;

public class SpaceInfoResponse extends BaseResponse {
    public String id;
    public String name;
    public String description;
    public String created_ts;
    public AvatarResponse icon;

    public String join_mode;
    public String identifier;
}
