package be.valdalor

import android.app.Application

/** The application: the one instance the screens reach through `App.Companion.getInstance()`. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
