/*
 * Draws the score-sending screen in two phases: the first call to draw only sets formShown and
 * calls restoreDisplay, and each later call shows the form's send state, adding the Continue line
 * once sending has ended either way.
 */
package game;

import javax.microedition.lcdui.Graphics;

import util.CasinoGame;

// The screen after "Yes(*)" to "Submit your score": leads to the name form,
// then says whether the score was sent.
final class JClosure {
	final MainCanvas canvas;
	boolean formShown;

	JClosure(MainCanvas canvas) {
		this.canvas = canvas;
	}

	final void draw(Graphics g) {
		if (!formShown) {
			formShown = true;
			canvas.restoreDisplay();
			return;
		}
		String text;
		switch (canvas.scoreForm.sendState) {
		case 0:
			text = "Please wait";
			break;
		case 1:
			text = "Your score was sent";
			break;
		default:
			text = "Your score could not be sent";
		}
		TextRenderer.drawString(g, text, CasinoGame.screenWidth / 2, 150, CasinoGame.logoImage);
		if (canvas.scoreForm.sendState != 0)
			TextRenderer.drawString(g, "Continue(5)", CasinoGame.screenWidth / 2, 250, CasinoGame.logoImage);
	}

	final void handleKey(int keyCode) {
		// Select is ignored while the send is pending, so the player cannot leave before the
		// result is shown.
		if (formShown && canvas.scoreForm.sendState != 0
				&& (keyCode == canvas.resources.selectKey || keyCode == canvas.resources.selectKeyAlt)) {
			canvas.stateScreen.enter(0);
			canvas.state = 1;
		}
	}
}
