package game;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import util.CasinoGame;

// The form where the player types a name for the score.
public final class ScoreForm extends Form implements CommandListener {
	final GameMIDlet midlet;
	final TextField nameField = new TextField("Name", "", 12, TextField.ANY);
	boolean submit;
	int score;
	int sendState; // 0 not sent yet, 1 sent, -1 could not be sent

	public ScoreForm(GameMIDlet midlet) {
		super("Your score");
		this.midlet = midlet;
		append(nameField);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	public final void setup(boolean submit, int score) {
		this.submit = submit;
		this.score = score;
		sendState = 0;
		nameField.setString(CasinoGame.playerName == null ? "" : CasinoGame.playerName);
	}

	// Puts the score into the top five and stores them; sends it when asked.
	public final void save() {
		int[] top = midlet.topScores;
		for (int i = 0; i < top.length; i++) {
			if (score > top[i]) {
				System.arraycopy(top, i, top, i + 1, top.length - 1 - i);
				top[i] = score;
				break;
			}
		}
		midlet.saveScores();
		if (submit)
			sendState = send() ? 1 : -1;
	}

	// Posts the name and the score, a line each, to the score server.
	final boolean send() {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-Server-URL"));
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write((CasinoGame.playerName + "\n" + score + "\n").getBytes("UTF-8"));
			out.close();
			return connection.getResponseCode() == HttpConnection.HTTP_OK;
		} catch (Exception e) {
			System.out.println(e);
			return false;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		midlet.resources.setPlayerName(nameField.getString());
		midlet.display.setCurrent(midlet.canvas);
		new Thread() {
			public void run() {
				save();
			}
		}.start();
	}
}
