/*
 * Holds one payment card record, with every field stored as a string.
 */
package com.beltador.fitnesscentral.models

data class Cards(
    val id: String,
    val gymId: String,
    val last4: String,
    val type: String,
    val date: String,
    val year: String,
    val cvv: String,
    val cardNumber: String
)
