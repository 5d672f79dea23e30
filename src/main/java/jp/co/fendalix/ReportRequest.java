package jp.co.fendalix;

/** レポート送信リクエスト。StatusCode がその応答を保持する。 */
final class ReportRequest {
}
