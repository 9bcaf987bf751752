package com.renbevia.smartplus.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The signed-in (or local-control) user and the mesh network stored for it. */
@Entity(tableName = "users")
public class UserEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String email;
    public String accessToken;
    public String firstName;
    public String lastName;
    public String userId;
    public String networkJson;
    public long timestamp;
    public int ivIndex;
}
