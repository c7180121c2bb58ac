package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Layout resource ids.
 */
public abstract class LayoutIds {
    public static int advanced_search_header = R.layout.advanced_search_header;
    public static int caca_palavras_detail = R.layout.caca_palavras_detail;
    public static int caca_palavras_form = R.layout.caca_palavras_form;
    public static int caca_palavras_index = R.layout.caca_palavras_index;
    public static int caca_palavras_letter = R.layout.caca_palavras_letter;
    public static int classi_morfo = R.layout.classi_morfo;
    public static int common_error = R.layout.common_error;
    public static int definition = R.layout.definition;
    public static int definition_header = R.layout.definition_header;
    public static int definition_sin_ant_rel = R.layout.definition_sin_ant_rel;
    public static int definition_suggested = R.layout.definition_suggested;
    public static int empty_card = R.layout.empty_card;
    public static int empty_card_ad = R.layout.empty_card_ad;
    public static int empty_favorites = R.layout.empty_favorites;
    public static int error_response = R.layout.error_response;
    public static int exemplos_reversa_detail = R.layout.exemplos_reversa_detail;
    public static int favoritas = R.layout.favoritas;
    public static int favorite_item = R.layout.favorite_item;
    public static int flexoes_detail = R.layout.flexoes_detail;
    public static int footer = R.layout.footer;
    public static int generic_list = R.layout.generic_list;
    public static int generic_list_item = R.layout.generic_list_item;
    public static int generic_message = R.layout.generic_message;
    public static int hidden_view = R.layout.hidden_view;
    public static int image_list = R.layout.image_list;
    public static int image_list_item = R.layout.image_list_item;
    public static int image_suggested = R.layout.image_suggested;
    public static int image_suggested_item = R.layout.image_suggested_item;
    public static int incentivo_enviar = R.layout.incentivo_enviar;
    public static int info_dialog = R.layout.info_dialog;
    public static int lista_vizinha = R.layout.lista_vizinha;
    public static int native_ad_view = R.layout.native_ad_view;
    public static int nativeAdLayout = R.layout.native_ad_view;
    public static int outras_infos = R.layout.outras_infos;
    public static int paginator = R.layout.paginator;
    public static int rating_dialog = R.layout.rating_dialog;
    public static int report_abuse_dialog = R.layout.report_abuse_dialog;
    public static int result_word_item = R.layout.result_word_item;
    public static int rimas_detail = R.layout.rimas_detail;
    public static int sin_ant_rel_detail = R.layout.sin_ant_rel_detail;
    public static int spinner_item = R.layout.spinner_item;
    public static int top20 = R.layout.top20;
    public static int top20_header = R.layout.top20_header;
    public static int top20_item = R.layout.top20_item;
    public static int voce_quis_dizer = R.layout.voce_quis_dizer;
    public static int word_of_day = R.layout.word_of_day;
}
