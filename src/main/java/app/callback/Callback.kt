/*
 * Contract for being told that some work has finished; type parameter T appears in no member.
 */
package app.callback

interface Callback<T> {

  fun onFinished()

}
