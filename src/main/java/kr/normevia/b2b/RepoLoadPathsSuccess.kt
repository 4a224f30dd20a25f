/*
 * Handles a successful path read. Replies from an older generation are ignored; otherwise the
 * snapshot goes into slot 0 of the shared results array.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref

internal class RepoLoadPathsSuccess(
        private val generation: Long,
        private val results: Array<DataSnapshot?>,
        private val finished: Ref.BooleanRef,
        private val done: () -> Unit
    ) : (String, DataSnapshot?) -> Unit {
        override fun invoke(used: String, s: DataSnapshot?) {
            // A newer generation now owns results, so a late reply must not write into them.
            if (Repo.지난세대(generation)) return
            results[0] = s
            // The used key is kept only when the snapshot has children; an empty or null reply
            // records an empty string.
            Repo.속보날짜 = if (s != null && s.hasChildren()) used else ""
            // 아직 끝나지 않았으면 마무리하고, 이미 끝났으면 다시 만들어 세대를 올린다
            if (!finished.element) Repo.loadPathsFinish(finished, generation, done, results)
            else {
                // Rebuilding, then bumping the counter and notifying, lets a snapshot that arrives
                // after finishing still reach listeners.
                Repo.loadPathsBuild(results)
                Repo.자료세대++
                Repo.notifyChanged()
            }
        }
    }
