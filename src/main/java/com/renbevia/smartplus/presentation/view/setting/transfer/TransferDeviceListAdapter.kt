/*
 * Shows Bluetooth devices as rows with their name and address in orange, and passes a tapped row's
 * device and position to the optional delegate. Each bind attaches a new click listener that holds
 * that row's device and position and calls the delegate given at construction. The list is kept by
 * reference, so the caller's later changes to it are what the adapter reads.
 */
package com.renbevia.smartplus.presentation.view.setting.transfer

import android.bluetooth.BluetoothDevice
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renbevia.smartplus.R

/**
 * Recycler view adapter for the BLE devices list
 */
class TransferDeviceListAdapter ( private val list: ArrayList<BluetoothDevice?>, mDeviceSelectDelegate: DeviceSelectDelegate?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType.
     */
    private val footerView = 11
    private val cardView = 10

    private val mDeviceClickDelegate: DeviceSelectDelegate? = mDeviceSelectDelegate

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ble_devices_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceViewHolder) {
            // A null entry sets both texts to null, which shows an empty row.
            holder.textView?.text = list[position]?.name
            holder.textViewAddress?.text = list[position]?.address
            holder.textView?.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.orange))
            holder.textViewAddress?.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.orange))
            holder.itemView.setOnClickListener(DeviceClickListener(list[position], position))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // The last position gets footerView and all others cardView; with 4 devices, position 3
        // returns 11 and positions 0 to 2 return 10.
        return if (position == list.size -1) {
            footerView
        } else {
            cardView
        }
    }

    /**
     * custom view holder
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each field is null when the inflated layout lacks that id.
         */
        val textView: TextView? = itemView?.findViewById<View>(R.id.textview_ble_name) as TextView?
        val textViewAddress: TextView? = itemView?.findViewById<View>(R.id.textview_ble_address) as TextView?
    }

    private inner class DeviceClickListener(private val mDevice: BluetoothDevice?, private val mPosition: Int ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Does nothing when no delegate was given.
            mDeviceClickDelegate?.onDeviceClick(mDevice, mPosition)
        }
    }

    /**
     * Interface for the calling class to listen a selected item
     */
    interface DeviceSelectDelegate {
        fun onDeviceClick(device: BluetoothDevice?, position: Int)
    }


}
