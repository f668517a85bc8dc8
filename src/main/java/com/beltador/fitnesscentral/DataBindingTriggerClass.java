/*
 * An empty public class that declares no fields, methods or constructors.
 */
package com.beltador.fitnesscentral;

public class DataBindingTriggerClass {
}
