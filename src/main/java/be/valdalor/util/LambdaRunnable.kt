package be.valdalor.util

/** A Runnable that invokes a Kotlin function. */
class LambdaRunnable(private val function: Function0<*>) : Runnable {
    override fun run() {
        function.invoke()
    }
}
