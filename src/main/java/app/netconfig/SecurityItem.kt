package app.netconfig

class SecurityItem(val value: String, var selected: Boolean = false) {
    override fun toString(): String {
        return "SecurityItem(value=$value, selected=$selected)"
    }

    /**
     * selected takes part in equals and hashCode, so two items with the same value differ when
     * selection differs, and toggling it breaks lookup of an item already in a hash set or map.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SecurityItem) return false
        if (value != other.value) return false
        if (selected != other.selected) return false
        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + selected.hashCode()
        return result
    }


}
