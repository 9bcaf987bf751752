/*
 * Feeds a RecyclerView that edits one routine. Position 0 is an add-task row, the last position is
 * the routine-name row, and each position between them shows routineBean.routineTaskList at index
 * position - 1. The adapter reads and changes the routineBean it was given, so task removals and
 * name edits go straight into that shared object. Row clicks start task activities for result with
 * request code 1, and the delete action is handed to the onDeleteClick callback.
 */
package com.renbevia.smartplus.presentation.refactor_view.routine

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.renbevia.smartplus.R
import com.renbevia.smartplus.data.DeviceType
import com.renbevia.smartplus.data.RoutineBean
import com.renbevia.smartplus.data.RoutineTaskBean
import com.renbevia.smartplus.ext.gone
import com.renbevia.smartplus.ext.setImageByDeviceName
import com.renbevia.smartplus.ext.setImageByGroupName
import com.renbevia.smartplus.ext.show
import com.renbevia.smartplus.presentation.components.AddEditDialog

class RoutineDetailAdapter(
    private val routineBean: RoutineBean,
    private val isNotShowDelete: Boolean,
    private val onDeleteClick: (View) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * getItemViewType returns these view types. onCreateViewHolder treats any type other than
     * ADD_TASK or ROUTINE_NAME as a task row.
     */
    companion object {
        const val ITEM_VIEW_TYPE_ADD_TASK = 1
        const val ITEM_VIEW_TYPE_TASK = 2
        const val ITEM_VIEW_TYPE_ROUTINE_NAME = 3
    }

    /**
     * Removes the task shown at an adapter position. For example, position 2 removes
     * routineTaskList[1]. Positions 0 and itemCount - 1 are the fixed rows and are ignored, so the
     * position must otherwise lie inside the task range.
     */
    fun removeTask(position: Int) {
        //No item to remove
        if (position == 0 || position == itemCount - 1) {
            return
        }
        routineBean.routineTaskList.removeAt(position - 1)
        // Notifies with the adapter position, not the list index, so the rows after it shift by
        // one.
        notifyItemRemoved(position)
        // Once the last task is gone, row 0 is rebound so AddTaskViewHolder flips to its
        // empty-list state.
        if (routineBean.routineTaskList.isEmpty()) notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_ADD_TASK -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_routine_detail_add_task, parent, false
                )
                return AddTaskViewHolder(itemView)
            }
            ITEM_VIEW_TYPE_ROUTINE_NAME -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_routine_detail_routine_name, parent, false
                )
                return RoutineNameViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_routine_detail_task, parent, false
                )
                return TaskViewHolder(itemView)
            }
        }
    }

    /**
     * Dispatches on the holder's class rather than the position. With 3 tasks there are 5 rows,
     * and positions 1..3 read list indices 0..2.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is AddTaskViewHolder) holder.bind(routineBean.routineTaskList.isEmpty())
        else if (holder is TaskViewHolder) holder.bind(routineBean.routineTaskList[position - 1])
        else if (holder is RoutineNameViewHolder) holder.bind(
            routineBean, isNotShowDelete, onDeleteClick
        )
    }

    /**
     * Position 0 is matched before itemCount - 1, so row 0 is always the add-task row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_VIEW_TYPE_ADD_TASK
            itemCount - 1 -> ITEM_VIEW_TYPE_ROUTINE_NAME
            else -> ITEM_VIEW_TYPE_TASK
        }
    }

    /**
     * Two fixed rows plus one per task: 3 tasks give 5 rows, and an empty list gives 2.
     */
    override fun getItemCount(): Int = if (routineBean.routineTaskList.isEmpty()) 2
    else 2 + routineBean.routineTaskList.size

    class AddTaskViewHolder(view: View) : ViewHolder(view) {
        private val imageAddTask: AppCompatTextView = view.findViewById(R.id.imageAddTask)
        private val line: View = view.findViewById(R.id.line)

        /**
         * Shows imageAddTask and hides line when there are no tasks, and does the reverse
         * otherwise.
         */
        fun bind(isNoTask: Boolean) {
            if (isNoTask) {
                imageAddTask.show()
                line.gone()
            } else {
                imageAddTask.gone()
                line.show()
            }
            // Casts the row's context to Activity, so the list must be inflated with an Activity
            // context. Request code 1 is the same code the task rows use.
            itemView.setOnClickListener {
                val activity = it.context as Activity
                activity.startActivityForResult(
                    Intent(activity, RoutineTaskActivity::class.java), 1
                )
            }
        }
    }

    class TaskViewHolder(view: View) : ViewHolder(view) {
        private val deviceIcon: AppCompatImageView = view.findViewById(R.id.deviceIcon)
        private val deviceName: AppCompatTextView = view.findViewById(R.id.deviceName)
        private val deviceStatus: AppCompatTextView = view.findViewById(R.id.deviceStatus)

        fun bind(routineTaskBean: RoutineTaskBean) {
            // Group tasks take their icon by group name, single devices by device name. Both use
            // deviceName.
            if (routineTaskBean.isGroup) {
                deviceIcon.setImageByGroupName(routineTaskBean.deviceName)
            } else {
                deviceIcon.setImageByDeviceName(routineTaskBean.deviceName)
            }
            deviceName.text = routineTaskBean.deviceName

            // Off tasks show only the turn_off text. On tasks build "<turn_on>, <brightness>: L%,
            // " and then add a color or temperature label.
            val status = if (routineTaskBean.isOff) {
                deviceStatus.context.getString(R.string.turn_off)
            } else {
                var status =
                    deviceStatus.context.getString(R.string.turn_on) + ", " + deviceStatus.context.getString(
                        R.string.brightness
                    ) + ": " + routineTaskBean.lightness + "%, "
                // For a non-HSL task with lightness 80 and cct 4000, the result is "<turn_on>,
                // <brightness>: 80%, <temperatures>:  4000". There are two spaces because status
                // already ends in ": " and the template adds one more.
                status += if (routineTaskBean.deviceType == DeviceType.DEVICE_TYPE_HSL) {
                    deviceStatus.context.getString(R.string.color) + ": "
                } else {
                    deviceStatus.context.getString(R.string.temperatures) + ": "
                }

                if (routineTaskBean.deviceType == DeviceType.DEVICE_TYPE_HSL) {
                    // Adds a space and the U+2B24 circle glyph. The span covers only that last
                    // character, so the circle alone takes routineTaskBean.color.
                    val statusStr = "$status \u2b24"
                    val spannableString = SpannableStringBuilder(statusStr)
                    spannableString.setSpan(
                        ForegroundColorSpan(routineTaskBean.color),
                        statusStr.length - 1,
                        statusStr.length,
                        0
                    )
                    spannableString
                } else "$status ${routineTaskBean.cct}"
            }
            deviceStatus.text = status

            // Opens the task detail screen with this task under the "routineTask" extra, which the
            // Intent API requires to be Parcelable or Serializable.
            itemView.setOnClickListener {
                val activity = it.context as Activity
                activity.startActivityForResult(
                    Intent(activity, RoutineTaskDetailActivity::class.java).apply {
                        putExtra("routineTask", routineTaskBean)
                    }, 1
                )
            }
        }
    }

    /**
     * Footer row that shows and edits the routine name and may show a delete action.
     */
    class RoutineNameViewHolder(view: View) : ViewHolder(view) {
        private val editName: ConstraintLayout = view.findViewById(R.id.editName)
        val name: AppCompatTextView = view.findViewById(R.id.name)
        private val delete: AppCompatTextView = view.findViewById(R.id.delete)

        fun bind(
            routineBean: RoutineBean, isNotShowDelete: Boolean, onDeleteClick: (View) -> Unit
        ) {
            name.text = routineBean.routineName
            // Opens an edit dialog prefilled with the current name. Cancel does nothing.
            editName.setOnClickListener { view ->
                val s = view.context.getString(R.string.title_edit_routine_name)
                val dialog = AddEditDialog.newInstance(s, routineBean.routineName).apply {
                    setDialogDelegate(object : AddEditDialog.EditNameDialogDelegate {
                        override fun onCancelClicked() {}

                        override fun onSaveClicked(name: String, dialog: DialogFragment) {
                            // The name parameter hides the field, so the qualified reference is
                            // needed to reach the TextView. The TextView and the shared bean are
                            // updated together.
                            this@RoutineNameViewHolder.name.text = name
                            routineBean.routineName = name
                            // Dismisses through this@apply, the dialog built above, not through
                            // the dialog parameter.
                            this@apply.dismiss()
                        }
                    })
                    // Entered names are capped at 25 characters.
                    setTextMaxLength(25)
                }
                // Needs a FragmentActivity context to reach supportFragmentManager.
                dialog.show(
                    (view.context as FragmentActivity).supportFragmentManager,
                    AddEditDialog::class.java.simpleName
                )
            }
            // When isNotShowDelete is true, nothing here sets delete's visibility or listener, so
            // it keeps its layout default.
            if (!isNotShowDelete) {
                delete.show()
                delete.setOnClickListener { v ->
                    onDeleteClick(v)
                }
            }
        }
    }
}
