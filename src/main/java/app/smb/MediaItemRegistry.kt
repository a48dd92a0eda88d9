package app.smb

/** Login names tried, with an empty password, on SMB servers that allow guest access. */
object MediaItemRegistry {
    fun anonymousUserNames(): List<String> = listOf("guest", "anonymous", "")
}
