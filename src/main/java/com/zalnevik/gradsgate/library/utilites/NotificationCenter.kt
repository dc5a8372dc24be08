/*
 * Publishes and observes in-app events through LocalBroadcastManager, using each
 * NotificationType's name as the broadcast action, so posting a type reaches the receivers added
 * for that type. sendBroadcast queues delivery on the manager's main-thread handler instead of
 * calling receivers inside postNotification. A receiver keeps hearing posts until removeObserver
 * unregisters it.
 */
package com.zalnevik.gradsgate.library.utilites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * In-app notifications carried by local broadcasts, one action per NotificationType.
 */
object NotificationCenter {

    enum class NotificationType { UPDATEDATA }

    fun addObserver(context: Context, type: NotificationType, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(type.name))
    }

    fun removeObserver(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun postNotification(context: Context, type: NotificationType) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(type.name))
    }
}
