/*
 * Holds a card's number, CVV and expiry as plain strings.
 */
package com.beltador.fitnesscentral.models.authmodel

data class CardDetails(val number: String, val cvv: String, val expiry: String)
