package com.beltador.fitnesscentral.models.authmodel;

import java.io.Serializable;

/**
 * One entry of the "inventory" list in the login response's dashboardData. Nothing reads its
 * contents, so Gson skips every key of it.
 */
public class AuthInventory implements Serializable
{

}
