package com.beltador.fitnesscentral.models;

/**
 * An inventory entry of the dashboard. Nothing reads its contents yet.
 */
public class Inventory {
}
