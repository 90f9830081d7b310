package d

/** An activity-result contract, as the result launcher names it. */
typealias a_2<I, O> = androidx.activity.result.contract.ActivityResultContract<I, O>
