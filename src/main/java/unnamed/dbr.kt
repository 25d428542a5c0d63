package unnamed

/**
 * Addresses of the agreement pages: h() the user agreement, j() the privacy policy. These are
 * placeholders.
 */
object dbr {

    fun h(): String = "https://example.com/user-agreement"

    fun j(): String = "https://example.com/privacy-policy"
}
