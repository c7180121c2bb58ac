/*
 * Builds GET requests to one mobile API endpoint, each picking a server function by query
 * parameter, and passes the parsed JSON object to a VolleyCallback under a tag naming the request.
 * Most public methods reset retryCount, lowercase and ISO-8859-1 encode their text arguments,
 * build the query and hand it to getUrlJsonContent. That method appends a key from the native
 * GeraChave over the user IP and URL, then queues the request on the shared Volley queue. IP,
 * context, language and user agent are static, so all instances share them and the last
 * constructor call sets them. getSuggestions alone goes through syncRequest and blocks.
 */
package br.com.obbetra.android;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.ads.VolleyCallback;
import network.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

public class DiVolleyDataProvider  {

    static {
        // Runs once when the class is initialized, so the native GeraChave is available before any
        // request builds its key.
        System.loadLibrary("di_util");
    }

    private static Context appContext;
    /**
     * Filled lazily from util.getUserIp on the first request when empty; a server
     * "_api_unauthorized" reply overwrites it for every instance.
     */
    private static String userIp = "";
    private static String userLanguage = "";
    private static String userAgent = "androidApp";
    /**
     * Sent as a request header together with versionName; the constructor sets both again to the
     * same values.
     */
    private int versionCode = 25;
    private String versionName = "3.0.11";
    /**
     * Receives every asynchronous result of this instance; when null, replies and errors are
     * dropped without notice.
     */
    VolleyCallback callback;
    VolleyCallback rndCallback = null;
    /**
     * Counts "_api_unauthorized" replies for the current request. With maxRetries 3, the first and
     * second such replies each trigger a resend, and the third calls notifyError, so at most three
     * requests go out.
     */
    private int retryCount = 0;
    private int maxRetries = 3;
    private static byte[] buffer = new byte[512];
    /**
     * Overwrites the shared static IP and context, and rereads the device language (for example
     * "pt") on each construction.
     */
    public DiVolleyDataProvider(String _ip, Context context, VolleyCallback _callback) {
        userIp = _ip;
        appContext = context;
        callback = _callback;
        versionCode = 25;
        versionName = "3.0.11";
        userLanguage = Locale.getDefault().getLanguage();
    }
    /**
     * Builds rndCallback, which reads the "word" field of the random-word reply and asks this
     * instance for its definition; a missing field or a request error goes to callback under the
     * random-word tag.
     */
    void initRndCallback() {
        // Init RND callback: loads the definition of the random word received
        rndCallback = new VolleyCallback() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    String palavra = response.getString("word");
                    // Chains a second request, so callback gets the definition tagged
                    // "getDefinition", not the random-word tag.
                    getDefinition(palavra,1);
                } catch (JSONException e) {
                    Log.d("DiVolleyDataProvider","initVolleyRNDCallback notifySuccess error: "+requestType+" "+e);
                    callback.notifyError(requestType, new VolleyError(e));
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Log.d("DiVolleyDataProvider","initVolleyRNDCallback Response error: "+requestType+" "+error);
                callback.notifyError(requestType, error);
            }
        };
    }
    /**
     * Sends no parameter besides the key and, unlike most request methods, leaves retryCount as it
     * is.
     */
    public void notifyInstall() {
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=NotifyInstall";
        getUrlJsonContent("notifyInstall", url);
    }
    public void notifyUpgrade() {
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=NotifyUpgrade";
        getUrlJsonContent("notifyUpgrade", url);
    }
    public void getCacaPalavras(String palavra, int tamanho, int pagina) {
        retryCount =0;
        try {
            // Spaces become hyphens before encoding, so "Casa Azul" is sent as "casa-azul".
            palavra = palavra.toLowerCase().replaceAll(" ", "-");
            // ISO-8859-1 percent-encoding turns "ação" into "a%E7%E3o". If encoding throws, the
            // failure is only logged: no request is sent and callback is not told.
            palavra = URLEncoder.encode(palavra, "ISO-8859-1");
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=GetCacaPalavras" +
                    "&palavra=" + palavra +
                    "&tamanho=" + tamanho + "&pagina=" + pagina;
            getUrlJsonContent("GetCacaPalavras", url);
        } catch(UnsupportedEncodingException e) {
            Log.d("DiVolleyDataProvider", "GetCacaPalavras Fail encode: "+e);
        }
    }

    /**
     * The declared exception is caught inside, yet callers must still handle it; id and voteType
     * are appended without encoding.
     */
    public void voteDefinition(String word, String id, String voteType) throws UnsupportedEncodingException {
        retryCount =0;
        try {
            word = word.toLowerCase();
            word = URLEncoder.encode(word, "ISO-8859-1");
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=VoteDefinition" +
                    "&word=" + word +
                    "&defid=" + id + "&type=" + voteType;
            getUrlJsonContent("getVoteDefinition", url);
        } catch(UnsupportedEncodingException e) {
            Log.d("DiVolleyDataProvider", "VoteDefinition Fail to encode word "+word);
        }
    }

    /**
     * Each of the five text fields is ISO-8859-1 encoded before the query is built.
     */
    public void sendAbuse(String palavra, String id, String abuso, String nome, String email) {
        retryCount =0;
        try {
            palavra = URLEncoder.encode(palavra, "ISO-8859-1");
            id = URLEncoder.encode(id, "ISO-8859-1");
            abuso = URLEncoder.encode(abuso, "ISO-8859-1");
            nome = URLEncoder.encode(nome, "ISO-8859-1");
            email = URLEncoder.encode(email, "ISO-8859-1");

        } catch(UnsupportedEncodingException e) {
            Log.d("DiVolleyDataProvider", "enviaAbuso Fail to encode abuso: "+e);
        }
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=EnviaAbuso" +
                "&palavra=" + palavra + "&id=" + id + "&abuso=" + abuso + "&nome=" + nome + "&email=" + email;
        getUrlJsonContent("enviaAbuso", url);
    }

    /**
     * Booleans are sent as "1" or "0", so giria true with adulta false gives giria=1 and adulta=0.
     */
    public void sendDefinition(String palavra, String definicao, String exemplo, String sinonimos, String antonimos, String relacionadas, boolean giria, boolean adulta, String autor, String pais, String estado, String email) {
        retryCount =0;
        String sGiria = "1";
        String sAdulta = "1";
        if(adulta == false) sAdulta = "0";
        if(giria == false) sGiria = "0";
        try {
            palavra = URLEncoder.encode(palavra, "ISO-8859-1");
            definicao = URLEncoder.encode(definicao, "ISO-8859-1");
            exemplo = URLEncoder.encode(exemplo, "ISO-8859-1");
            sinonimos = URLEncoder.encode(sinonimos, "ISO-8859-1");
            antonimos = URLEncoder.encode(antonimos, "ISO-8859-1");
            relacionadas = URLEncoder.encode(relacionadas, "ISO-8859-1");
            autor = URLEncoder.encode(autor, "ISO-8859-1");
            pais = URLEncoder.encode(pais, "ISO-8859-1");
            estado = URLEncoder.encode(estado, "ISO-8859-1");
            email = URLEncoder.encode(email, "ISO-8859-1");
        } catch(UnsupportedEncodingException e) {
            Log.d("DiVolleyDataProvider", "enviaDefinicao Fail to encode: "+e);
        }
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=EnviaDefinicao" +
                "&palavra=" + palavra + "&definicao=" + definicao + "&exemplo=" + exemplo +
                "&sinonimos=" + sinonimos + "&antonimos=" + antonimos + "&relacionadas=" + relacionadas +
                "&giria=" + sGiria + "&adulta=" + sAdulta + "&autor=" + autor + "&pais=" + pais + "&estado=" + estado +
                "&email=" + email;
        getUrlJsonContent("enviaDefinicao", url);
    }

    /**
     * The result tag depends on type, being "get" followed by util.formatText(type); type itself
     * is appended without encoding.
     */
    public void advancedSearch(String palavra, String type, int pagina) {
        retryCount =0;
        String encodedWord;
        try {
            palavra = palavra.toLowerCase();
            encodedWord = URLEncoder.encode(palavra, "ISO-8859-1");
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=AdvancedSearch" +
                    "&palavra=" + encodedWord + "&type=" + type +
                    "&pagina=" + pagina;
            getUrlJsonContent("get" + util.formatText(type), url);
        } catch (Exception e) {
            callback.notifyError("get" + util.formatText(type), (VolleyError) e);
        }
    }

    /**
     * Queries the GetWordLemaClass function with the lowercased, encoded word and the page number.
     */
    public void getDefinition(String word, int page) {
        retryCount =0;
        String encodedWord;
        try {
            word = word.toLowerCase();
            encodedWord = URLEncoder.encode(word, "ISO-8859-1");
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=GetWordLemaClass" + "&palavra=" + encodedWord + "&pagina=" + page;
            getUrlJsonContent("getDefinition", url);
        }
        catch (Exception e) {
            callback.notifyError("getDefinition", (VolleyError) e);
        }
    }
    /**
     * Does not reset retryCount; requestRandomWord calls it on a fresh provider whose counter
     * starts at zero.
     */
    public void getRandomWord() {
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=GetJustRandomWord";
        getUrlJsonContent("GetJustRandomWord", url);
    }
    public void getNewestWords(){
        retryCount =0;
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=Get20Novas";
        getUrlJsonContent("getMaisNovas", url);
    }

    /**
     * A second provider fetches the random word with rndCallback as its callback. That callback
     * calls getDefinition on this instance with page 1, so the caller's callback receives the
     * "getDefinition" result, or the failure of the random-word request.
     */
    public void requestRandomWord() {
        retryCount =0;
        initRndCallback();
        // The temporary provider shares the static IP and context, and only its callback differs.
        DiVolleyDataProvider volleyRNDProvider = new DiVolleyDataProvider(userIp, appContext, rndCallback);
        volleyRNDProvider.getRandomWord();
    }

    /**
     * Sends the same AdvancedSearch query as advancedSearch but always under the tag
     * "getSinAntRel", so callers can keep these results apart.
     */
    public void getRelatedWords (String palavra, String type, int pagina) {
        String encodedWord;
        retryCount =0;
        try {
            // AdvancedSearch
            palavra = palavra.toLowerCase();
            encodedWord = URLEncoder.encode(palavra, "ISO-8859-1");
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=AdvancedSearch" +
                    "&palavra=" + encodedWord + "&type=" + type +
                    "&pagina=" + pagina;
            getUrlJsonContent("getSinAntRel", url);
        }
        catch (Exception e) {
            callback.notifyError("getSinAntRel", (VolleyError) e);
        }
    }

    /**
     * Blocks the calling thread up to five seconds and returns null for an empty query, a timeout,
     * a failure or an interruption; the query text is appended without encoding.
     */
    public JSONObject getSuggestions(String query) {
        retryCount =0;
        if(!query.isEmpty()) {
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=GetSuggestion" +
                    "&query=" + query;
            return syncRequest("getSuggestions", url);
        }
        return null;
    }

    /**
     * Adds the same key and headers as getUrlJsonContent, but the future is both listener and
     * error listener and there is no retry, so an "_api_unauthorized" reply is returned as it is.
     */
    public JSONObject syncRequest(String tag, String url) {
        if(userIp.equals("")) {
            userIp = util.getUserIp(appContext);
        }

        String usedKey = GeraChave(!userIp.equals("")?userIp:"127.0.0.1",url);

        url += "&key=" + usedKey;
        RequestFuture future = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), future, future) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("User-agent", userAgent);
                headers.put("versionCode", versionCode+"");
                headers.put("versionName", versionName);
                headers.put("userLanguage", userLanguage);
                return headers;
            }
        };
        VolleySingleton.getInstance(appContext).addToRequestQueue(req);
        try {
            // A Volley error arrives here wrapped in an ExecutionException; each failure is logged
            // and ends in the null return below.
            return (JSONObject) future.get(5, TimeUnit.SECONDS); // this will block
        } catch (InterruptedException e) {
            Log.d("getSyncRequest", "Retrieve sync json api call interrupted.", e);
        } catch (ExecutionException e) {
            Log.d("getSyncRequest", "Retrieve sync json api call failed.", e);
        } catch (TimeoutException e) {
            Log.d("getSyncRequest", "Retrieve sync json api call timed out.", e);
        }
        return null;
    }

    public void getTop20() {
        retryCount =0;
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=GetTop20";
        getUrlJsonContent("getTop20", url);
    }

    public void getTopAdvancedSearch(String type) {
        retryCount =0;
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=GetTopBuscaAvancada"+"&type="+type;
        getUrlJsonContent("getTopBuscaAvancada", url);
    }
    /**
     * Central asynchronous path: a success or error reaches callback under tag, after any
     * IP-replacement retries.
     */
    public void getUrlJsonContent(final String tag, final String url) {
        if(userIp.equals("")) {
            userIp = util.getUserIp(appContext);
        }

        // The key covers url without a key parameter; retries pass url again rather than
        // requestUrl, so each attempt gets a fresh key from the new IP and no duplicate key
        // parameter.
        String usedKey = GeraChave(!userIp.equals("")?userIp:"127.0.0.1",url);

        String requestUrl = url + "&key=" + usedKey;

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, requestUrl,
                null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                if(callback != null) {
                    // The server marks an unknown IP by returning this field, whose value is the
                    // IP to use instead.
                    if(response.has("_api_unauthorized")) {
                        retryCount++;
                        if(retryCount < maxRetries) {
                            try {
                                Log.d("DiVolleyDataProvider", "USERIP NOT FOUND, RETRYING.."+retryCount);
                                String new_userIp = response.getString("_api_unauthorized");
                                Log.d("DiVolleyDataProvider","SETTING NEW USER IP: "+new_userIp);
                                // Updates the shared IP and stores it through util before
                                // resending, so later requests start with the new value.
                                userIp = new_userIp;
                                util.setUserIp(appContext, userIp);
                                // retryCount is not reset here, which is what bounds the resend
                                // loop.
                                getUrlJsonContent(tag, url);
                            } catch (JSONException ee) {
                                Log.d("DiVolleyDataProvider","getUrlJsonContent retry error: "+ee);
                            }
                        } else {
                            Log.d("DiVolleyDataProvider","getUrlJsonContent Max retry limit "+retryCount);
                            // The error is null, so callbacks must accept a null VolleyError.
                            callback.notifyError(tag, null);
                        }
                    } else {
                        // Any reply without the unauthorized field counts as success, whatever
                        // else it contains.
                        callback.notifySuccess(tag, response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    // Network and parse errors go straight to callback, with no retry.
                    callback.notifyError(tag, error);
                    Log.d("DiVolleyDataProvider","getUrlJsonContent Response error "+error);
                }
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("User-agent", userAgent);
                headers.put("versionCode", versionCode+"");
                headers.put("versionName", versionName);
                headers.put("userLanguage", userLanguage);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(appContext).addToRequestQueue(req);
    }

    /**
     * Sends no parameter besides the key; results arrive under "getWordOfDay".
     */
    public void getWordOfDay() {
        retryCount =0;
        try {
            String url = "https://www.wordsite.example/mobile_api_3.php?funcao=Get7WordOfDay";
            getUrlJsonContent("getWordOfDay", url);
        }
        catch (Exception e) {
            callback.notifyError("getWordOfDay", (VolleyError) e);
        }
    }

    /**
     * Implemented in the native library loaded above; its return value is appended unchanged as
     * the key parameter.
     */
    public static native String GeraChave(String userIp, String url);
}
