package app.radio.hits.freemium.virtues;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tela que mostra, dentro do aplicativo, a página recebida no extra "urlSite".
 */
public class SiteActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_site);

		WebView pagina = (WebView) findViewById(R.id.webView);
		// Links clicados continuam abrindo nesta tela.
		pagina.setWebViewClient(new WebViewClient());
		pagina.loadUrl(getIntent().getStringExtra("urlSite"));
	}
}
