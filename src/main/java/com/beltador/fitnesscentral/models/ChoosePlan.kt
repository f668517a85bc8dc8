/*
 * Holds one plan choice, with fees and amounts kept as strings, not numbers.
 */
package com.beltador.fitnesscentral.models

data class ChoosePlan(
    val type: String,
    val setupFee: String,
    val chargeAmount: String,
    val recurringAmount: String,
    val planType: String,
    val id: String,
    val description: String
)
