/*
 * Room access to the users table: blocking reads and writes, plus getUser as a Flow.
 */
package com.renbevia.smartplus.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import java.util.List;
import kotlinx.coroutines.flow.Flow;

@Dao
public interface UserDao {
    @Query("SELECT * FROM users")
    List<UserEntity> getUsers();

    /**
     * The Flow emits again when the users table changes. If several rows share the userId, LIMIT 1
     * keeps just one of them.
     */
    @Query("SELECT * FROM users WHERE userId = :userId LIMIT 1")
    Flow<UserEntity> getUser(String userId);

    @Insert
    void insertUser(UserEntity userEntity);

    @Update
    void updateUser(UserEntity userEntity);

    @Delete
    void deleteUser(UserEntity userEntity);
}
