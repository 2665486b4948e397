/*
 * Shows a menu screen of buttons. onCreate binds the buttons from activity_main and registers the
 * activity as the one click listener for all of them, and onClick routes each click by view id.
 * Four ids open another screen: homePage and startPage both open GameMainActivity, loginPage opens
 * LoginActivity, and jsBridge opens BattleActivity. Clicks on the other registered views reach the
 * default branch and do nothing.
 */
package com.tordelia.pupolar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.battle.BattleActivity;
import com.tordelia.pupolar.app.login.LoginActivity;

public class MainActivity extends Activity implements View.OnClickListener{
    private Button paopaolongButton;
    
    private Button dbTestButton;
    private Button loginPageButton;
    private Button sdkTestButton;
    private Button homePageButton;
    private Button startPageButton;
    private Button imButton;
    private Button jsBridgeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These lookups must come after setContentView; otherwise they return null and the
        // setOnClickListener calls that follow throw.
        paopaolongButton = (Button) findViewById(R.id.paopaolong);
        sdkTestButton = (Button) findViewById(R.id.sdk_test);
        paopaolongButton.setOnClickListener(this);
        sdkTestButton.setOnClickListener(this);
        dbTestButton = (Button) findViewById(R.id.db_test);
        dbTestButton.setOnClickListener(this);
        homePageButton = (Button) findViewById(R.id.homePage);
        homePageButton.setOnClickListener(this);
        loginPageButton = (Button) findViewById(R.id.loginPage);
        loginPageButton.setOnClickListener(this);
        startPageButton = (Button) findViewById(R.id.startPage);
        startPageButton.setOnClickListener(this);
        imButton = (Button) findViewById(R.id.IM);
        imButton.setOnClickListener(this);
        // roomDB gets the listener without being kept in a field, since nothing here refers to it
        // again.
        findViewById(R.id.roomDB).setOnClickListener(this);
        jsBridgeButton = (Button) findViewById(R.id.jsBridge);
        jsBridgeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here, such as paopaolong or roomDB, go to default and have no effect.
        switch (v.getId()) {
            case R.id.homePage:
                startActivity(new Intent(this, GameMainActivity.class));
                break;
            case R.id.loginPage:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.startPage:
                startActivity(new Intent(this, GameMainActivity.class));
                break;
            case R.id.jsBridge:
                // With no break here, control falls into default, which only breaks, so the
                // outcome is the same.
                openBattleActivity();
            default:
                break;
        }
    }

    /**
     * A plain explicit intent with no extras; BattleActivity gets nothing from this screen.
     */
    private void openBattleActivity() {
        startActivity(new Intent(this, BattleActivity.class));
    }
}
