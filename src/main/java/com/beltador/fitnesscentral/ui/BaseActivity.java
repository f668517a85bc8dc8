/*
 * Base activity whose onCreate stores the activity as context and fetches the AppController
 * singleton, so subclasses that call super.onCreate get both fields set.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beltador.fitnesscentral.controllers.AppController;

public class BaseActivity extends AppCompatActivity {
    Context context;
    AppController appController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appController = AppController.getInstance();
    }
}
