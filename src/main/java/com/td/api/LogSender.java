package com.td.api;

public final class LogSender {

	private JsonResponseHandler callback;
	
	private static com.d.a.a.a client = new com.d.a.a.a();

	public LogSender(JsonResponseHandler callback) {
		client.a(10000);
		this.callback = callback;
	}	

	private static void send(String url, JsonResponseHandler responseHandler) {
		client.a(url, responseHandler);
	}
	
	public final void sendEpisodeRequest(String accesstoken, String expire, String movId, String epsId) {
		String url = String.format("http://video.example/api/android/&mov_id=%s&eps_id=%s&accesstoken=%s&expire=%s",movId, epsId,accesstoken, expire);
		
		String urlLog = "URL=" + url;
		
		send(url, callback);
	}

	public final void sendTokenRequest(String accesstoken) {
		send(accesstoken, callback);
	}

	public final void sendLog(String username,String url_id, String movie_name, String movieid, String epsid,String movie_link,String error_mes) {
		com.d.a.n params = new com.d.a.n();	
		params.a("uid", username);
		params.a("name", url_id);
		params.a("mov_name", movie_name);
		params.a("mov_id", movieid);
		params.a("eps_id", epsid);		
		params.a("mov_link", movie_link);
		params.a("error_mes",error_mes);
		
		JsonResponseHandler backup_callback = callback;
		client.a("http://logs.example/api/log/",params,backup_callback);
		
	}
}
