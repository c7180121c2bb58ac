/*
 * Collects a definition for a word, checks the required fields and the email, and sends them
 * through DiVolleyDataProvider.sendDefinition. The word comes from the PALAVRA extra and the
 * author's name and email from the pref_user_name and pref_user_email settings, which default to
 * empty, and all three can be edited before sending. A success closes the form; a failure keeps it
 * open with its text so the user can try again.
 */
package br.com.obbetra.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

import app.dictionary.ads.VolleyCallback;

/**
 * Form that sends a new definition to the dictionary. The word comes in the PALAVRA extra; the
 * author's name and email come from the settings.
 */
public class EnviaDefinicao extends AppCompatActivity {
    private TextInputEditText txtPalavra;
    private TextInputEditText txtDefinicao;
    private TextInputEditText txtExemplo;
    private TextInputEditText txtSinonimos;
    private TextInputEditText txtAntonimos;
    private TextInputEditText txtRelacionadas;
    private TextInputEditText txtAutor;
    private TextInputEditText txtPais;
    private TextInputEditText txtEstado;
    private TextInputEditText txtEmail;
    private CheckBox chkGiria;
    private CheckBox chkAdulta;
    private Button btnEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.envia_definicao);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPalavra = findViewById(R.id.envia_palavra);
        txtDefinicao = findViewById(R.id.envia_definicao);
        txtExemplo = findViewById(R.id.envia_exemplo);
        txtSinonimos = findViewById(R.id.envia_sinonimos);
        txtAntonimos = findViewById(R.id.envia_antonimos);
        txtRelacionadas = findViewById(R.id.envia_relacionadas);
        txtAutor = findViewById(R.id.envia_autor);
        txtPais = findViewById(R.id.envia_pais);
        txtEstado = findViewById(R.id.envia_estado);
        txtEmail = findViewById(R.id.envia_email);
        chkGiria = findViewById(R.id.envia_giria);
        chkAdulta = findViewById(R.id.envia_adulta);
        btnEnviar = findViewById(R.id.envia_enviar);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        txtPalavra.setText(getIntent().getStringExtra("PALAVRA"));
        txtAutor.setText(preferences.getString("pref_user_name", ""));
        txtEmail.setText(preferences.getString("pref_user_email", ""));

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDefinition();
            }
        });
    }

    /**
     * Every field is checked, so each missing one shows its error; nothing is sent while any
     * check fails.
     */
    private void sendDefinition() {
        // The single & runs every isFilled call, where && would stop at the first empty field and
        // leave the later ones without their error. Synonyms, antonyms, related words, country and
        // state are not checked and are sent empty when left blank.
        boolean valid = isFilled(txtPalavra) & isFilled(txtDefinicao) & isFilled(txtExemplo) & isFilled(txtAutor);
        if (!util.isValidEmail(txtEmail.getText())) {
            txtEmail.setError(getString(R.string.invalid_email));
            valid = false;
        }
        if (!valid) {
            return;
        }

        // The button stays disabled while the request runs, so a second tap cannot send the same
        // definition twice; only the error callback enables it again, since a success closes the
        // form.
        btnEnviar.setEnabled(false);
        Toast.makeText(this, getString(R.string.sending_definition), Toast.LENGTH_SHORT).show();
        new DiVolleyDataProvider(util.getUserIp(this), this, new VolleyCallback() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Toast.makeText(EnviaDefinicao.this, getString(R.string.definition_sent), Toast.LENGTH_LONG).show();
                // finish() returns to the screen that opened the form.
                finish();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Toast.makeText(EnviaDefinicao.this, getString(R.string.definition_failed), Toast.LENGTH_LONG).show();
                btnEnviar.setEnabled(true);
            }
        }).sendDefinition(text(txtPalavra), text(txtDefinicao), text(txtExemplo), text(txtSinonimos),
                text(txtAntonimos), text(txtRelacionadas), chkGiria.isChecked(), chkAdulta.isChecked(),
                text(txtAutor), text(txtPais), text(txtEstado), text(txtEmail));
    }

    private boolean isFilled(TextInputEditText field) {
        // The text is trimmed first, so a field holding only spaces counts as empty and gets the
        // required error.
        if (text(field).isEmpty()) {
            field.setError(getString(R.string.field_required));
            return false;
        }
        return true;
    }

    private static String text(TextInputEditText field) {
        // Every value checked and sent goes through this trim, so leading and trailing spaces
        // never reach the server.
        return field.getText().toString().trim();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the form like Back, without sending and without keeping what was typed.
        finish();
        return true;
    }
}
