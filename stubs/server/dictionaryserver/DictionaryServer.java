// A stand-in for the dictionary's web server, used by the tests and by the start command. It is not
// the real server: it answers the app's API on 127.0.0.1, computing every
// reply from the small word list in stubs/data/words.json and from what earlier requests changed
// (votes, sent definitions, abuse reports, search counts). Only the JDK is used; JSON is read and
// written here.
package dictionaryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Keeps all state in memory behind the instance lock: answer and image are synchronized and the
 * test accessors return copies. Votes, sent definitions, abuse reports and search counts therefore
 * last only as long as this object and are never written back to words.json.
 */
public final class DictionaryServer {
    /** The address the app builds its request key over, before the test setting rewrites it. */
    private static final String KEYED_PREFIX = "https://www.wordsite.example/mobile_api_3.php?";
    private static final Path DATA = Path.of("stubs/data/words.json");
    /** Definitions per page of a word, result cards per page of a search, words per page of a list. */
    private static final int DEF_PAGE = 3, CARD_PAGE = 5, LIST_PAGE = 8;
    private static final String[] PERIODS = {"dia", "semana", "mes", "sempre"};
    private static final int[] PERIOD_DAYS = {1, 7, 30, -1};
    private static final String[] MONTHS = {"janeiro", "fevereiro", "março", "abril", "maio", "junho",
            "julho", "agosto", "setembro", "outubro", "novembro", "dezembro"};
    private static final String VOWELS = "aeiouáéíóúâêôãõàü";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Collator COLLATOR = Collator.getInstance(Locale.forLanguageTag("pt-BR"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Word> words = new TreeMap<>(COLLATOR);
    private final Map<String, String[]> misspellings = new HashMap<>();
    private final List<Word> nonAdultWords = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, String>> abuseReports = new ArrayList<>(), sentDefinitions = new ArrayList<>();
    private final Map<String, Integer> notices = new HashMap<>();
    /** Times (ms) of the searches of each "type|word". */
    private final Map<String, List<Long>> searches = new HashMap<>();
    /**
     * latestVersionCode starts at 25 and only setLatestVersionCode changes it. load raises
     * lastWordId and lastDefinitionId to the highest ids in the data file, and sendDefinition
     * increments them, so new ids follow on from the file's: a highest definition id of 40 gives
     * 41 next.
     */
    private int latestVersionCode = 25, lastWordId, lastDefinitionId;

    private static final class Word {
        final String word, id, classification;
        final boolean slang, adult;
        final List<String> synonyms, antonyms, related, images;
        final String inflectionType, inflections;
        final List<Definition> definitions = new ArrayList<>();

        Word(String word, String id, String classification, boolean slang, boolean adult, List<String> synonyms,
             List<String> antonyms, List<String> related, List<String> images, String inflectionType, String inflections) {
            this.word = word; this.id = id; this.classification = classification; this.slang = slang; this.adult = adult;
            this.synonyms = synonyms; this.antonyms = antonyms; this.related = related; this.images = images;
            this.inflectionType = inflectionType; this.inflections = inflections;
        }

        List<String> list(String type) {
            return type.equals("sinonimos") ? synonyms : type.equals("antonimos") ? antonyms : related;
        }
    }

    private static final class Definition {
        final String id, word, text, example, author, date;
        int approve, deny;

        Definition(String id, String word, String text, String example, String author, String date, int approve, int deny) {
            this.id = id; this.word = word; this.text = text; this.example = example; this.author = author;
            this.date = date; this.approve = approve; this.deny = deny;
        }
    }

    private DictionaryServer(int port) throws IOException {
        load();
        // Binds to the loopback address only. Passing port 0 lets the system pick a free port,
        // which url() then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "dictionary-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static DictionaryServer start(int port) throws IOException {
        DictionaryServer server = new DictionaryServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    public synchronized List<Map<String, String>> abuseReports() { return new ArrayList<>(abuseReports); }

    public synchronized List<Map<String, String>> sentDefinitions() { return new ArrayList<>(sentDefinitions); }

    public synchronized int notices(String funcao) { return notices.getOrDefault(funcao, 0); }

    /** The version the server calls the latest; above the app's versionCode it asks for an update. */
    public synchronized void setLatestVersionCode(int code) { latestVersionCode = code; }

    /** The request key: FNV-1a (64 bit) over ip + "|" + url, as 16 lower-case hex digits (di_util.c). */
    public static String key(String ip, String url) {
        // The offset basis and prime of 64-bit FNV-1a. Each byte is taken unsigned through & 0xff,
        // so non-ASCII UTF-8 bytes add 128 to 255 rather than a negative value. %016x keeps
        // leading zeros, so the key is always 16 digits.
        long hash = 0xcbf29ce484222325L;
        for (byte b : (ip + "|" + url).getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        if (path.startsWith("/image/")) {
            byte[] png = image(path.substring("/image/".length()));
            send(exchange, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
                    png == null ? "no such image".getBytes(StandardCharsets.UTF_8) : png);
        } else if (path.equals("/mobile_api_3.php")) {
            // The request line is read as ISO-8859-1, but a letter the app leaves unencoded (getSuggestions)
            // is sent as UTF-8 bytes: read them back as UTF-8 to get the text the app built its key over.
            String rawQuery = new String(Objects.toString(exchange.getRequestURI().getRawQuery(), "")
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Object reply = answer(ip, rawQuery, exchange.getRequestHeaders().getFirst("versionCode"));
            send(exchange, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private synchronized byte[] image(String name) throws IOException {
        requests.add("image:" + name);
        return words.values().stream().anyMatch(w -> w.images.contains(name)) ? png(name) : null;
    }

    private synchronized Object answer(String ip, String rawQuery, String versionHeader) {
        // The key is everything after the last &key=, and only the text before it is parsed and
        // hashed. The funcao is recorded in requests before the key is checked, so refused calls
        // still show up there.
        int cut = rawQuery.lastIndexOf("&key=");
        String keyed = cut < 0 ? rawQuery : rawQuery.substring(0, cut);
        Map<String, String> p = new HashMap<>();
        for (String pair : keyed.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            // putIfAbsent keeps the first value when a parameter repeats.
            p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String funcao = Objects.toString(p.remove("funcao"), "");
        requests.add(funcao);
        // The hash is taken over the fixed KEYED_PREFIX address rather than this server's own URL.
        // It also covers the caller's address as this server sees it, so a request keyed for
        // another ip is answered with _api_unauthorized.
        if (cut < 0 || !rawQuery.substring(cut + 5).equals(key(ip, KEYED_PREFIX + keyed))) {
            return obj("_api_unauthorized", ip);
        }
        String palavra = p.getOrDefault("palavra", "").trim().toLowerCase(Locale.ROOT);
        int pagina = number(p.get("pagina"), 1);
        switch (funcao) {
            case "Get7WordOfDay": return page(ip, versionHeader, wordsOfDay());
            case "GetWordLemaClass": return page(ip, versionHeader, definitionPage(palavra, pagina));
            case "AdvancedSearch": return page(ip, versionHeader, advancedSearch(palavra, p.getOrDefault("type", ""), pagina));
            case "GetTop20": return page(ip, versionHeader, top("definicao"));
            case "GetTopBuscaAvancada": return page(ip, versionHeader, top(p.getOrDefault("type", "")));
            case "Get20Novas": return page(ip, versionHeader, newest());
            case "GetCacaPalavras":
                return page(ip, versionHeader, wordSearch(palavra, number(p.get("tamanho"), palavra.length()), pagina));
            case "GetJustRandomWord":
                return obj("word", nonAdultWords.get(ThreadLocalRandom.current().nextInt(nonAdultWords.size())).word);
            case "VoteDefinition": return vote(p.getOrDefault("defid", ""), p.getOrDefault("type", ""));
            case "EnviaAbuso":
                abuseReports.add(Map.copyOf(p));
                return obj("status", "ok", "message", "Denúncia recebida, obrigado!");
            case "EnviaDefinicao": return sendDefinition(p);
            case "GetSuggestion": {
                String query = norm(p.getOrDefault("query", "").trim());
                return obj("query", p.getOrDefault("query", ""), "suggestions", words.keySet().stream()
                        .filter(w -> norm(w).startsWith(query)).limit(10).collect(Collectors.toList()));
            }
            case "NotifyInstall":
            case "NotifyUpgrade":
                notices.merge(funcao, 1, Integer::sum);
                return obj("status", "ok");
            default: return obj("error", "funcao desconhecida: " + funcao);
        }
    }

    private Map<String, Object> page(String ip, String versionHeader, List<Object> dataset) {
        int version = number(versionHeader, latestVersionCode);
        // The ad settings in app_params are fixed here; only ip and the two update fields vary.
        // display_update_notification is true when the versionCode header is below
        // latestVersionCode, for example 24 against the default 25. A missing or unparsable header
        // falls back to latestVersionCode, so no update is asked for.
        return obj("app_params", obj("first_interstitial", 7, "other_interstitial", 10, "reload_ads_on_refresh", false,
                "pageviews_to_reload_ads", 1, "ip", ip, "interstitial_ad_id", "stand-in-interstitial",
                "display_update_notification", latestVersionCode > version, "actual_version_code", latestVersionCode),
                "dataset", dataset);
    }

    // ---- pages ----

    private List<Object> wordsOfDay() {
        List<Object> cards = new ArrayList<>();
        for (int back = 0; back < 7; back++) {
            LocalDate day = LocalDate.now().minusDays(back);
            // The day's epoch number times 11, modulo the count of non-adult words, picks the
            // word, so a given date gets the same word on every run with the same data. Only the
            // first definition is shown, so each non-adult word needs at least one.
            Word w = nonAdultWords.get(Math.floorMod(day.toEpochDay() * 11, nonAdultWords.size()));
            Definition d = w.definitions.get(0);
            cards.add(obj("view_type", "wordofday",
                    "data_extenso", day.getDayOfMonth() + " de " + MONTHS[day.getMonthValue() - 1] + " de " + day.getYear(),
                    "dia", String.format("%02d/%02d", day.getDayOfMonth(), day.getMonthValue()), "word", w.word,
                    "definitionid", d.id, "definition", d.text, "example", d.example,
                    "approvevote", String.valueOf(d.approve), "denyvote", String.valueOf(d.deny)));
        }
        return cards;
    }

    private List<Object> definitionPage(String query, int pagina) {
        List<Object> cards = new ArrayList<>();
        Word w = words.get(query);
        String[] misspelling = misspellings.get(query);
        if (w == null && misspelling != null) {
            cards.add(obj("view_type", "common_error", "correct_word", misspelling[0], "explanation", misspelling[1]));
            w = words.get(misspelling[0]);
        }
        if (w == null) {
            unknownWord(query, cards);
            return cards;
        }
        searched("definicao", w.word);
        int total = w.definitions.size(), pages = pages(total, DEF_PAGE), page = Math.min(Math.max(pagina, 1), pages);
        cards.add(obj("view_type", "definition_header", "word", w.word, "wordid", w.id, "total_def", String.valueOf(total)));
        cards.add(obj("view_type", "classificacao_morfo", "classificacao", w.classification, "word", w.word, "wordid", w.id));
        for (int i = (page - 1) * DEF_PAGE; i < Math.min(total, page * DEF_PAGE); i++) {
            Definition d = w.definitions.get(i);
            cards.add(obj("view_type", "definition", "definitionid", d.id, "position", String.valueOf(i + 1), "word", w.word,
                    "definition", d.text, "example", d.example, "approvevote", String.valueOf(d.approve),
                    "denyvote", String.valueOf(d.deny), "username", d.author, "creationdate", d.date));
            // One native ad card goes right after the second definition of each page, so a page
            // with a single definition has no ad.
            if (i == (page - 1) * DEF_PAGE + 1) cards.add(obj("view_type", "native_unified_ad", "ad_unit_id", "stand-in-native"));
        }
        cards.add(obj("view_type", "definition_sin_ant_rel", "word", w.word, "sinonimos", String.join(",", w.synonyms),
                "antonimos", String.join(",", w.antonyms), "relacionadas", String.join(",", w.related)));
        cards.add(otherInfo(w));
        cards.add(neighbours(w));
        if (!w.images.isEmpty()) cards.add(obj("view_type", "image_view", "word", w.word, "itens", w.images));
        if (pages > 1) cards.add(pager(w.word, "definicao", page, total, pages));
        return cards;
    }

    private void unknownWord(String query, List<Object> cards) {
        List<String> close = words.keySet().stream().filter(w -> distance(w, query) <= 3)
                .sorted(Comparator.comparingInt((String w) -> distance(w, query)).thenComparing(COLLATOR::compare))
                .collect(Collectors.toList());
        // A single suggested definition is shown only when the closest word is at most 2 edits
        // away and those edits are fewer than half the query's length. With "casx" (4 letters) and
        // one edit, 2 < 4 holds. With "ab" and one edit, 2 < 2 fails, and the letter list is shown
        // instead.
        if (!close.isEmpty() && distance(close.get(0), query) <= 2 && 2 * distance(close.get(0), query) < query.length()) {
            Word best = words.get(close.get(0));
            cards.add(obj("view_type", "definition_suggested", "word", best.word, "definition", best.definitions.get(0).text,
                    "suggestions", close.subList(1, Math.min(close.size(), 6)), "original_query", query));
        } else {
            String letter = query.isEmpty() ? "" : norm(query).substring(0, 1);
            cards.add(obj("view_type", "vocequisdizer_list", "original_query", query, "suggestions",
                    words.keySet().stream().filter(w -> norm(w).startsWith(letter)).limit(10).collect(Collectors.toList())));
        }
        cards.add(obj("view_type", "incentivo_enviar", "word", query));
        cards.add(obj("view_type", "image_suggested", "show_max", 3, "itens", words.values().stream()
                .flatMap(w -> w.images.stream().map(image -> obj("image", image, "word", w.word))).collect(Collectors.toList())));
    }

    private static Map<String, Object> otherInfo(Word w) {
        String vowels = "", consonants = "";
        for (char c : w.word.toCharArray()) {
            if (VOWELS.indexOf(c) >= 0) vowels += (vowels.isEmpty() ? "" : ", ") + c;
            else if (Character.isLetter(c)) consonants += (consonants.isEmpty() ? "" : ", ") + c;
        }
        return obj("view_type", "outras_infos", "word", w.word, "isadult", flag(w.adult), "isslang", flag(w.slang),
                "tamanho", String.valueOf(w.word.length()),
                "total_vogais", String.valueOf(vowels.isEmpty() ? 0 : vowels.split(", ").length), "so_vogais", vowels,
                "total_consoantes", String.valueOf(consonants.isEmpty() ? 0 : consonants.split(", ").length),
                "so_consoantes", consonants, "invertida", new StringBuilder(w.word).reverse().toString());
    }

    /** The words around w, in alphabetical order, among the words (defined or only mentioned) of its letter. */
    private Map<String, Object> neighbours(Word w) {
        String letter = norm(w.word).substring(0, 1);
        Set<String> known = new TreeSet<>(COLLATOR);
        for (Word each : words.values()) {
            known.add(each.word);
            known.addAll(each.synonyms); known.addAll(each.antonyms); known.addAll(each.related);
        }
        List<String> sameLetter = known.stream().filter(k -> norm(k).startsWith(letter)).collect(Collectors.toList());
        int at = sameLetter.indexOf(w.word);
        List<Object> list = new ArrayList<>();
        for (String k : sameLetter.subList(Math.max(0, at - 5), Math.min(sameLetter.size(), at + 6))) {
            Word defined = words.get(k);
            list.add(obj("word", k, "isdefined", flag(defined != null), "isslang", flag(defined != null && defined.slang),
                    "isadult", flag(defined != null && defined.adult)));
        }
        return obj("view_type", "definition_lista_vizinha", "word", w.word, "letra", letter.toUpperCase(Locale.ROOT),
                "total_palavras", String.valueOf(sameLetter.size()), "lista", list);
    }

    private List<Object> advancedSearch(String query, String type, int pagina) {
        List<Object> results = new ArrayList<>();
        int size = CARD_PAGE;
        switch (type) {
            case "sinonimos":
            case "antonimos":
            case "relacionadas": {
                Word own = words.get(query);
                List<Word> found = new ArrayList<>();
                if (own != null && !own.list(type).isEmpty()) found.add(own);
                words.values().stream().filter(w -> w != own && w.list(type).stream().anyMatch(x -> norm(x).equals(norm(query))))
                        .forEach(found::add);
                for (Word w : found) results.add(obj("view_type", "sin_ant_rel_detail", "word", w.word,
                        "position", String.valueOf(results.size() + 1), "tipo_busca", type, "resultados", w.list(type),
                        "search_query", query));
                break;
            }
            case "rimas": {
                String plain = norm(query), ending = plain.substring(Math.max(0, plain.length() - 3));
                words.keySet().stream().filter(w -> !w.equals(query) && norm(w).endsWith(ending)).forEach(results::add);
                size = LIST_PAGE;
                break;
            }
            case "flexoes":
                words.values().stream().filter(w -> !w.inflections.isEmpty() && (w.word.equals(query)
                        || Arrays.stream(w.inflections.split(",")).anyMatch(e -> e.substring(e.indexOf(':') + 1).equals(query))))
                        .forEach(w -> results.add(obj("view_type", "flexoes_detail", "word", w.word, "type", w.inflectionType,
                                "descricao", w.inflections)));
                size = Math.max(1, results.size());
                break;
            case "exemplos":
            case "reversa": {
                Pattern whole = Pattern.compile("(?iU)(?<!\\w)(" + Pattern.quote(query) + ")(?!\\w)");
                for (Word w : words.values()) {
                    for (Definition d : w.definitions) {
                        String text = type.equals("exemplos") ? d.example : d.text;
                        if (!query.isEmpty() && whole.matcher(text).find()) {
                            results.add(obj("view_type", "exemplos_reversa_detail", "word", w.word, "search_query", query,
                                    "resultados", whole.matcher(text).replaceAll("<b>$1</b>")));
                        }
                    }
                }
                break;
            }
            default:
                return List.of(obj("view_type", "advanced_search_header", "word", query, "tipo_busca", type, "total_result", "0"));
        }
        searched(type, query);
        int total = results.size(), pages = pages(total, size), page = Math.min(Math.max(pagina, 1), pages);
        List<Object> cards = new ArrayList<>();
        cards.add(obj("view_type", "advanced_search_header", "word", query, "tipo_busca", type, "total_result", String.valueOf(total)));
        if (type.equals("rimas")) cards.add(obj("view_type", "rimas_detail", "word", query, "resultados", slice(results, page, size)));
        else cards.addAll(slice(results, page, size));
        if (!type.equals("flexoes")) cards.add(pager(query, type, page, total, pages));
        return cards;
    }

    /** The top lists: per period, the words ordered by searches of that type in the period, then by net votes. */
    private List<Object> top(String type) {
        List<Object> cards = new ArrayList<>();
        cards.add(obj("view_type", "top20_header", "top_type", type));
        Set<String> universe = new TreeSet<>(COLLATOR);
        universe.addAll(words.keySet());
        searches.keySet().stream().filter(k -> k.startsWith(type + "|")).forEach(k -> universe.add(k.substring(type.length() + 1)));
        for (int i = 0; i < PERIODS.length; i++) {
            // A negative PERIOD_DAYS entry ("sempre") takes every search since Long.MIN_VALUE.
            // Only that period adds net votes into the score; the shorter periods use votes just
            // to break ties.
            long since = PERIOD_DAYS[i] < 0 ? Long.MIN_VALUE : System.currentTimeMillis() - PERIOD_DAYS[i] * 86_400_000L;
            Function<String, Long> votes = w -> !type.equals("definicao") || !words.containsKey(w) ? 0L
                    : words.get(w).definitions.stream().mapToLong(d -> d.approve - d.deny).sum();
            Function<String, Long> score = w -> searches.getOrDefault(type + "|" + w, List.of()).stream()
                    .filter(t -> t >= since).count() + (since == Long.MIN_VALUE ? votes.apply(w) : 0);
            List<String> ranked = universe.stream().sorted(Comparator.comparing(score).reversed()
                    .thenComparing(Comparator.comparing(votes).reversed())).limit(20).collect(Collectors.toList());
            cards.add(obj("view_type", "top20_view", "periodo", PERIODS[i], "top_type", type, "itens", positions(ranked)));
        }
        return cards;
    }

    private List<Object> newest() {
        List<Definition> all = words.values().stream().flatMap(w -> w.definitions.stream())
                .sorted(Comparator.comparing((Definition d) -> LocalDate.parse(d.date, DATE))
                        .thenComparing(d -> Integer.parseInt(d.id)).reversed())
                .collect(Collectors.toList());
        List<String> newestWords = all.stream().map(d -> d.word).distinct().limit(20).collect(Collectors.toList());
        return List.of(obj("view_type", "top20_view", "periodo", "novas", "top_type", "novas", "itens", positions(newestWords)));
    }

    private List<Object> wordSearch(String pattern, int length, int pagina) {
        String plain = norm(pattern);
        List<String> found = words.keySet().stream().filter(w -> w.length() == length && matches(norm(w), plain))
                .collect(Collectors.toList());
        int pages = pages(found.size(), LIST_PAGE), page = Math.min(Math.max(pagina, 1), pages);
        return List.of(obj("view_type", "cacapalavras_detail", "word", pattern, "total_result", String.valueOf(found.size()),
                "itens", slice(found, page, LIST_PAGE)), pager(pattern, "cacapalavras", page, found.size(), pages));
    }

    private static boolean matches(String word, String pattern) {
        for (int i = 0; i < Math.min(word.length(), pattern.length()); i++) {
            if (pattern.charAt(i) != '-' && pattern.charAt(i) != word.charAt(i)) return false;
        }
        return true;
    }

    // ---- changes ----

    private Object vote(String definitionId, String type) {
        Definition d = words.values().stream().flatMap(w -> w.definitions.stream())
                .filter(each -> each.id.equals(definitionId)).findFirst().orElse(null);
        if (d == null || !(type.equals("approve") || type.equals("deny"))) return obj("error", "voto inválido");
        int total = type.equals("approve") ? ++d.approve : ++d.deny;
        return obj("word", d.word, "type", type, "total", String.valueOf(total));
    }

    private Object sendDefinition(Map<String, String> p) {
        String word = p.getOrDefault("palavra", "").trim().toLowerCase(Locale.ROOT);
        String text = p.getOrDefault("definicao", "").trim();
        if (word.isEmpty() || text.isEmpty()) return obj("status", "error", "message", "Palavra e definição são obrigatórias.");
        sentDefinitions.add(Map.copyOf(p));
        Word w = words.computeIfAbsent(word, k -> new Word(k, String.valueOf(++lastWordId),
                "<i>classificação ainda não informada</i>", "1".equals(p.get("giria")), "1".equals(p.get("adulta")),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), List.of(), "", ""));
        addAll(w.synonyms, p.get("sinonimos"));
        addAll(w.antonyms, p.get("antonimos"));
        addAll(w.related, p.get("relacionadas"));
        String author = p.getOrDefault("autor", "").trim();
        Definition d = new Definition(String.valueOf(++lastDefinitionId), word, escape(text),
                escape(p.getOrDefault("exemplo", "").trim()), author.isEmpty() ? "anônimo" : escape(author),
                LocalDate.now().format(DATE), 0, 0);
        w.definitions.add(d);
        return obj("status", "ok", "message", "Definição recebida, obrigado!", "definitionid", d.id);
    }

    private static void addAll(List<String> list, String commaList) {
        for (String item : Objects.toString(commaList, "").split(",")) {
            String clean = item.trim().toLowerCase(Locale.ROOT);
            if (!clean.isEmpty() && !list.contains(clean)) list.add(clean);
        }
    }

    private void searched(String type, String word) {
        searches.computeIfAbsent(type + "|" + word, k -> new ArrayList<>()).add(System.currentTimeMillis());
    }

    // ---- data ----

    @SuppressWarnings("unchecked")
    private void load() throws IOException {
        Map<String, Object> root = (Map<String, Object>) new JsonReader(Files.readString(DATA)).value();
        for (Object item : (List<Object>) root.get("palavras")) {
            Map<String, Object> m = (Map<String, Object>) item;
            Map<String, Object> inflections = (Map<String, Object>) m.getOrDefault("flexoes", Map.of());
            Word w = new Word((String) m.get("palavra"), (String) m.get("id"), (String) m.get("classe"),
                    Boolean.TRUE.equals(m.get("giria")), Boolean.TRUE.equals(m.get("adulta")), strings(m, "sinonimos"),
                    strings(m, "antonimos"), strings(m, "relacionadas"), strings(m, "imagens"),
                    (String) inflections.getOrDefault("tipo", ""), (String) inflections.getOrDefault("descricao", ""));
            for (Object o : (List<Object>) m.get("definicoes")) {
                Map<String, Object> d = (Map<String, Object>) o;
                w.definitions.add(new Definition((String) d.get("id"), w.word, (String) d.get("texto"), (String) d.get("exemplo"),
                        (String) d.get("autor"), (String) d.get("data"), ((Number) d.get("aprova")).intValue(),
                        ((Number) d.get("reprova")).intValue()));
                lastDefinitionId = Math.max(lastDefinitionId, Integer.parseInt((String) d.get("id")));
            }
            words.put(w.word, w);
            lastWordId = Math.max(lastWordId, Integer.parseInt(w.id));
            if (!w.adult) nonAdultWords.add(w);
        }
        for (Object item : (List<Object>) root.get("erros")) {
            Map<String, Object> m = (Map<String, Object>) item;
            misspellings.put((String) m.get("errado"), new String[] {(String) m.get("certo"), (String) m.get("explicacao")});
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Map<String, Object> m, String key) {
        return new ArrayList<>((List<String>) m.getOrDefault(key, List.of()));
    }

    /** A minimal JSON reader for the data file: objects, arrays, strings, numbers, true/false/null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) { this.s = s; }

        Object value() {
            char c = skip();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                    if (skip() == ',') i++;
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    list.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') { b.append(ch); continue; }
                    ch = s.charAt(++i);
                    if (ch == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    else b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch)));
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String token = s.substring(start, i);
            switch (token) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default: return token.matches("-?\\d+") ? (Object) Long.parseLong(token) : (Object) Double.parseDouble(token);
            }
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        private void expect(char c) {
            if (skip() != c) throw new IllegalArgumentException("expected '" + c + "' at " + i + " of the data file");
            i++;
        }
    }

    // ---- small helpers ----

    /** A JSON object from key, value pairs, in that order. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String json(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private static void write(StringBuilder b, Object value) {
        if (value instanceof Map) {
            b.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                b.append(comma);
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
                comma = ",";
            }
            b.append('}');
        } else if (value instanceof Collection) {
            b.append('[');
            String comma = "";
            for (Object item : (Collection<?>) value) {
                b.append(comma);
                write(b, item);
                comma = ",";
            }
            b.append(']');
        } else if (value instanceof String) {
            b.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(value);
        }
    }

    private static List<Object> positions(List<String> ranked) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) items.add(obj("word", ranked.get(i), "position", String.valueOf(i + 1)));
        return items;
    }

    private static Map<String, Object> pager(String word, String type, int page, int total, int pages) {
        return obj("view_type", "paginador", "word", word, "tipo_busca", type, "page", String.valueOf(page),
                "total_result", String.valueOf(total), "total_pages", String.valueOf(pages));
    }

    private static int pages(int total, int size) {
        return Math.max(1, (total + size - 1) / size);
    }

    private static <T> List<Object> slice(List<T> list, int page, int size) {
        return new ArrayList<>(list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Lower case without accents, for comparing words. */
    private static String norm(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int distance(String a, String b) {
        a = norm(a);
        b = norm(b);
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /** A 16x16 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        // OR-ing with 0x404040 sets bit 6 in each colour byte, so no channel is below 64. Each row
        // is one filter byte left at 0 (no filter) followed by 16 RGB pixels, so the raw data is
        // 16 × 49 bytes.
        int side = 16, rgb = name.hashCode() | 0x404040;
        byte[] rows = new byte[side * (1 + 3 * side)];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int at = y * (1 + 3 * side) + 1 + 3 * x;
                rows[at] = (byte) (rgb >> 16);
                rows[at + 1] = (byte) (rgb >> 8);
                rows[at + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(rows);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Per the PNG format these five bytes are bit depth 8, colour type 2 (RGB), and deflate
        // compression, filter method and no interlace, which matches the rows built above.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
