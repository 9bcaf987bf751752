package com.renbevia.smartplus.ext

import android.widget.ImageView
import com.renbevia.smartplus.R
import com.renbevia.smartplus.utils.Utility

// The room's icon by its name, as the room list shows it.
fun ImageView.setImageByGroupName(name: String) {
    setImageResource(
        when (name) {
            context.getString(R.string.room_name_baby_room) -> R.drawable.ic_baby_room
            context.getString(R.string.room_name_bathroom) -> R.drawable.ic_bathroom
            context.getString(R.string.room_name_dining_room) -> R.drawable.ic_dining_room
            context.getString(R.string.room_name_kitchen) -> R.drawable.ic_kitchen_02
            context.getString(R.string.room_name_living_room) -> R.drawable.ic_living_room
            context.getString(R.string.room_name_bedroom) -> R.drawable.ic_bedroom
            context.getString(R.string.room_name_office) -> R.drawable.ic_study_room
            else -> R.drawable.ic_default_room
        }
    )
}

// The device's icon by its kind (light, outlet, switch).
fun ImageView.setImageByDeviceName(name: String) {
    setImageResource(Utility.getIconForDevice(name))
}
