/*
 * A screen with no behaviour of its own beyond AppCompatActivity.
 */
package com.selnelor.dv.ui

import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity()
