/*
 * Shows a FAQ screen with an app bar and a language button, and picking a language from the
 * button's dialog stores the choice and rebuilds the screen in that language. onCreate applies the
 * stored language through Util.setLanguageForm before it looks up any view, then wires the button.
 * The dialog writes the "lang" setting to the database, applies it again, keeps the resources of
 * the context that LocaleHelper.setLocale returns, and calls recreate() so that onCreate runs
 * again under the new setting. The options menu adds a search item, and both the Up arrow and the
 * home item close the screen.
 */
package com.miravio.ifpomarket.ifpoext.privacy_policy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.LocaleHelper;
import com.miravio.ifpomarket.util.Util;

public class G2HFaqActivity extends AppCompatActivity {

    private MainApplication mainApp;
    DBUtilities db;
    TextView empty_view,privacy_policy,refund_policy,cod;
    Toolbar app_bar;
    Context context;
    ImageView language_change;
    /**
     * Index of the entry shown as checked in the language dialog: 0 for the ENGLISH entry and 1
     * for the Hindi entry, matching their positions in the Language array.
     */
    int lang_selected;
    Resources resources;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g2_hfaq);

        //get app bar & set options
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        // Shows the Up arrow, whose press reaches onSupportNavigateUp or the home branch of
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //get main application and load general settings
        mainApp = (MainApplication) getApplication();

        db = mainApp.getDB();

        // The stored language is applied before the views are read, so after recreate() the texts
        // come from the newly chosen setting.
        Util.setLanguageForm(mainApp, db, getBaseContext());

        resources=getResources();

        language_change = findViewById(R.id.language_change);
        empty_view = findViewById(R.id.empty_view);
        privacy_policy =findViewById(R.id.privacy_policy);
        refund_policy =findViewById(R.id.refund_policy);
        cod=findViewById(R.id.cod);

        language_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler below also uses these display strings as match keys, so a
                // label changed here must be changed there too.
                final CharSequence[] Language = new String[] {"ENGLISH", "हिन्दी"};
                Log.d("Clicked","Clicked");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(G2HFaqActivity.this);
                alertDialog.setTitle("Select a Language")
                        .setSingleChoiceItems(Language,lang_selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Language[which].equals("ENGLISH")){
                                    lang_selected=0;
                                    // The setting is written first, so the setLanguageForm call
                                    // that follows, which is given db, runs after the new value is
                                    // stored.
                                    db.insertSettingNameValue("lang", "en");
                                    Util.setLanguageForm(mainApp, db, getBaseContext());
                                    // setLocale returns a context whose resources are kept in the
                                    // resources field.
                                    context=LocaleHelper.setLocale(G2HFaqActivity.this,"en");
                                    resources=context.getResources();
                                }
                                // This branch follows the same steps as the English one, using
                                // code "hi" and index 1.
                                if (Language[which].equals("हिन्दी")){
                                    context=LocaleHelper.setLocale(G2HFaqActivity.this,"hi");
                                    resources=context.getResources();
                                    lang_selected=1;
                                    db.insertSettingNameValue("lang", "hi");
                                    Util.setLanguageForm(mainApp, db, getBaseContext());
                                }
                                // The screen is built again, so all its texts show in the chosen
                                // language.
                                dialog.dismiss();
                                recreate();
                            }
                        })

                        // Set the action buttons
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                ;

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });


        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }



    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow takes the normal back path, and returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home press finishes the activity and is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    //for searching>>>
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu_privacy, menu);
        MenuItem srch = menu.findItem(R.id.mnu_srch);
        // setShowAsActionFlags exists only from API 11, hence the version check; the search item
        // then stays in the bar instead of the overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            srch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Returning true makes the inflated menu appear.
        return true;
    }

}
