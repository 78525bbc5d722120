/*
 * Launches a coroutine in the receiver scope that runs a pre-step, then background work on the IO
 * dispatcher, then a post-step that receives the work's result.
 */
package eu.dorvivia.epv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @return The [Job]
 */
fun <R> CoroutineScope.executeAsyncTask(
        onPreExecute: () -> Unit,
        doInBackground: () -> R,
        onPostExecute: (R) -> Unit
) = launch {
    onPreExecute()

    // withContext suspends the launched coroutine until doInBackground returns, so onPostExecute
    // runs only after it and on the scope's own dispatcher.
    val result = withContext(Dispatchers.IO) {
        doInBackground()
    }
    onPostExecute(result)
}
