/*
 * Holds a user's profile fields, including an image URL, as plain strings.
 */
package com.beltador.fitnesscentral.models

data class ProfileModel(
    val phone: String,
    val gender: String,
    val dateOfB: String,
    val address: String,
    val imageUrl: String
)
