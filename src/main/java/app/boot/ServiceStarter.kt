/*
 * Starts the MainServer service from a background task about 3000 ms after startServerDelayed is
 * called, and logs an error instead of throwing if the start fails.
 */
package app.boot

import android.content.Context
import android.content.Intent

import com.lorvera.free.puzzle.multiplayer.base.MainServer
import com.lorvera.free.puzzle.multiplayer.base.util.backgroundDelayed
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil

class ServiceStarter(private val context: Context) {
    private val appName = "MyApp"

    fun startServerDelayed(withUnity: String) {
        // startMainServer runs inside the backgroundDelayed block, so the caller returns at once.
        backgroundDelayed(3000) {
            LogUtil.d(appName, "启动主服务")
            startMainServer()
        }
    }
    /**
     * An exception from startService is logged; the start is not retried.
     */
    private fun startMainServer() {
        try{
            val intent = Intent(context, MainServer::class.java)
            context.startService(intent)
        }catch (e: Exception){
            LogUtil.e(appName, "startMainServer failed: $e")
        }
    }
}
