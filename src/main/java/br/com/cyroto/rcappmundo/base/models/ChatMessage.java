/*
 * Holds one chat message as parsed from the server and shown by ChatAdapter; the type picks the
 * row's side and is given out only as an ordinal.
 */
package br.com.cyroto.rcappmundo.base.models;

/**
 * A chat message. The radio's own messages are shown on the left, the listeners' on the right.
 */
public class ChatMessage {

	/** ChatAdapter uses the ordinal as the row's view type. */
	public enum MessageType {
		RADIO, USER
	}

	/**
	 * Defaults to USER, so a message whose type is never set is shown as a listener's.
	 */
	private MessageType type = MessageType.USER;
	private String message;
	private String sender;
	private String avatarUrl;
	private String time;

	public int getType() {
		return type.ordinal();
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	/**
	 * Takes the server's "tipo_usuario": "radio" for the radio's own messages, anything else for a
	 * listener's.
	 */
	public void setType(String tipoUsuario) {
		// Case is ignored, so "RADIO" and "Radio" both count as the radio, while null or any other
		// value gives USER.
		this.type = "radio".equalsIgnoreCase(tipoUsuario) ? MessageType.RADIO : MessageType.USER;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
