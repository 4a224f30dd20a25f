/*
 * Failure path for a path load that still hands the gathered results to Repo.loadPathsFinish,
 * unless a newer generation has started.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref

internal class RepoLoadPathsFailure(
        private val generation: Long,
        private val finished: Ref.BooleanRef,
        private val done: () -> Unit,
        private val results: Array<DataSnapshot?>
    ) : (Exception) -> Unit {
        /**
         * The exception itself is not inspected.
         */
        override fun invoke(e: Exception) {
            // 실패해도 지난 세대가 아니면 마무리한다
            if (!Repo.지난세대(generation)) Repo.loadPathsFinish(finished, generation, done, results)
        }
    }
