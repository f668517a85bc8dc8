/*
 * Carries the values a user enters at sign-up as one object.
 */
package com.beltador.fitnesscentral.models

import java.io.Serializable

/**
 * Serializable lets Java serialization store or pass it whole; as a plain class it compares by
 * reference.
 */
class SignUpDetails(
                      val firstName: String,
                      val lastName: String,
                      val password: String,
                      val email: String,
                      val locationId: String,
                      val referral: String,
): Serializable
