package yo.lib.mp.model

/** What the store's billing reports of this user's purchases. */
interface IBillingModel {
    fun isUnlockedForPeople(): Boolean

    fun isUnlimitedSubscribed(): Boolean
}
