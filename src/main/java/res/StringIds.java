package res;

import br.com.obbetra.android.R;

/**
 * String resource ids.
 */
public abstract class StringIds {
    public static int close = R.string.close;
    public static int copied_to_clipboard = R.string.copied_to_clipboard;
    public static int invalid_email = R.string.invalid_email;
    public static int message_too_short = R.string.message_too_short;
    public static int minutes_label = R.string.minutes_label;
    public static int name_required = R.string.name_required;
    public static int rate_dialog_message = R.string.rate_dialog_message;
    public static int rate_dialog_title = R.string.rate_dialog_title;
    public static int rate_later = R.string.rate_later;
    public static int rate_never = R.string.rate_never;
    public static int rate_now = R.string.rate_now;
    public static int rating_dialog_text = R.string.rating_dialog_text;
    public static int rating_dialog_title = R.string.rating_dialog_title;
    public static int report_failed = R.string.report_failed;
    public static int report_sent = R.string.report_sent;
    public static int sending_report = R.string.sending_report;
    public static int share_chooser_title = R.string.share_chooser_title;
    public static int sync_frequency_label = R.string.sync_frequency_label;
    public static int update_channel_name = R.string.update_channel_name;
    public static int update_notification_text = R.string.update_notification_text;
    public static int update_notification_title = R.string.update_notification_title;
    public static int whatsapp_not_installed = R.string.whatsapp_not_installed;
}
