/*
 * Pairs a location id with its display name.
 */
package com.beltador.fitnesscentral.models

data class Location(
    val id: String,
    val name: String
) {
    /**
     * String conversion gives only the name, leaving out the id.
     */
    override fun toString(): String {
        return name
    }
}
