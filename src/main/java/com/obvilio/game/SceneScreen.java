package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.engine.ScreenBuffer;
import com.obvilio.engine.SpriteFrame;
import com.obvilio.gameUtil.ActionListener;
import com.obvilio.gameUtil.DialogScreen;
import com.obvilio.script.ScriptRunner;
import com.obvilio.script.ScriptStep;
import com.obvilio.util.GameUi;
import com.obvilio.util.Resources;

/**
 * Main field scene.
 */
public class SceneScreen extends FieldScene implements ActionListener {

	private int		selection; // Recent choice by the player.

	private int		savedSelection; // Stores pending choice.

	private int		panelHeight; // Height of pop-up text panel.

	private int		textX; // Current pixel coordinate of text.

	private int		textY; // Current pixel coordinate of text.

	private int		lineCount; // Total lines of text to be shown.

	private int		charsPerLine; // Characters per line of text.

	private int		wipeX; // Current position of wipe effect.

	private int		holdFrames; // Length of hold effects.

	private int[][]	particles = new int[300][9]; // 0: sprite id, 1: frame, 2: curX, 3: curY, 4: speedX, 5: speedY

	// , 6: remaining steps, 8: status (
	// 0: inactive, 1: active)
	public int		effectType; // Current effect type.

	public int		particleCount; // Number of particles to release.

	public int		particlesSpawned; // Number of particles released.

	public boolean	effectActive; // While effects are in progress.

	/** Whether the screen is blacked out. */
	private boolean	blackedOut;

	/** Whether the screen flashes. */
	private boolean	flashing;

	/** Whether darkening overlay is visible. */
	private boolean	dimVisible;

	/** Whether screen is faded. */
	private boolean	fadeVisible;

	/** Used for flipping frames of the flash effect. */
	private boolean	flashToggle;

	/*
	 * Introduction (Shutter) Effect
	 */
	/** 幕の進行. */
	private int		introCounter;

	/** Spacing of the shutter bars. */
	private int		introStep;

	/** Number of frames to end the effect. */
	private int		introEnd;

	public FieldEvent	event;

	public void onTap(int key, int baseX, int baseY) {
		switch (key) {
			case 90:
			case 91:
			case 92:
				// Keys 90 to 92 pick options 0 to 2.
				GameCanvas.getInstance().selectOption(key - 90);
				break;

			default:
				GameData gameData = GameData.getInstance();
				// Aims at the centre of the tapped tile: tile 3 with N 16 gives 3 * 16 + 8 = 56.
				gameData.setDestination(key, baseX * TileMap.TILE_WIDTH + (TileMap.TILE_WIDTH >> 1),
						baseY * TileMap.TILE_HEIGHT + (TileMap.TILE_HEIGHT >> 1));
				gameData.setPlayerId(player().getId());
				state = 1;
				player().stop();
				gameData.setMoveState(player().moveState);
				canvas.setState(7);
				break;
		}
	}

	public void setTarget(Actor act) {
		target = act;
	}

	public void setScene(Camera cam) {
		camera = cam;
		GameData.getInstance().setArea(cam.getArea());
	}

	public void updateGame() {
		if (canvas.state == 2)
			return;
		super.updateGame();
	}

	//==========================================================================

	public static SceneScreen	instance			= null;
	
	private int					fadeAmount;
	private boolean				fadeDone;

	public final void tick() {
		switch (state) {
			case 0:
			case 1:
				updateActors(); // Update actors.
				updateGame(); // Update scene.
				stepScript(); // Advance script.
				updateVisibleTiles(); // Update screen.
				updateEffect();
				break;
			case 2:
				updateActors(); // Update actors.
				showMenu();
				break;
			case 18:
				updateIntro();
				break;
			// Unlike states 0 and 1, the wipe and fade states do not step the script.
			case 21:
				updateActors(); // Update actors.
				updateGame(); // Update scene.
				updateVisibleTiles(); // Update screen.
				updateEffect();
				break;
			case 22:
				updateActors(); // Update actors.
				updateGame(); // Update scene.
				updateVisibleTiles(); // Update screen.
				updateEffect();
				break;
			case 23:
				updateActors(); // Update actors.
				updateGame(); // Update scene.
				updateVisibleTiles(); // Update screen.
				updateEffect();
				break;
		}
		// Runs after every state but acts only in states 0 and 1.
		processInput(); // Process input etc.
	}

	private void beginWipe() {
		state = 21;
	}

	public void reset() {
		state = 0;
	}

	public boolean isReady() {
		return isIdle();
	}

	public void updateActors() {
		if (locked)
			return;

		prepareActors();
		Actor[] actors = this.actors;
		int num = actorCount;
		// prepareActors still runs in states 21 to 23; only the per-actor update and move are
		// skipped.
		for (int i = 0; i < num; ++i) {
			// Actors are frozen during the wipe and fade states.
			if (state == 21 || state == 22 || state == 23)
				continue;

			actors[i].update();
			actors[i].move();
		}
	}

	/**
     * Determines whether no dialog and no script is in progress.
     */
	public boolean isIdle() {

		if (GameFlags.isBlocked())
			return false;

		if (!isMessageClosed())
			return false;

		return !ScriptPlayer.getInstance().isRunning();
	}

	public void processInput() {

		if (GameFlags.isBlocked())
			return;

		if (!isReady())
			return;

		switch (state) {
			case 0:
			case 1:
				// The menu key wins over the action key. Keys are cleared so the same press is not
				// read again next tick.
				if (canvas.isSoftLeft()) {
					player().stop();
					canvas.openPopup();
					canvas.clearKey();
					break;
				}
				if (canvas.isFirePressed()) {
					player().stop();
					canvas.clearKey();
				}
				break;
		}
	}

	public void stepScript() {
		ScriptPlayer.getInstance().step();
		return;
	}

	public final void render(Graphics g) {
		switch (state) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 15:
				renderScene(g);
				renderEffect(g);
				break;

			case 4:
				renderScene(g);
				renderPopup(g);
				break;

			case 5:
				renderFocus(g);
				break;

			case 6:
				renderSpecial(g);
				break;

			case 7:
				renderScene(g);
				break;

			case 8:
				// 枠出現中.
				updatePanelIn(g);
				break;

			case 9:
				// 表示中.
				scrollText(g);
				break;

			case 10:
				showTitleCard(g);
				break;

			case 11:
				// 枠消去中.
				fadeOutPanel(g);
				break;

			case 12:
				// 暗く.
				updateWipe(g);
				break;

			case 13:
				// 暗転維持中.
				holdScreen(g);
				break;

			case 14:
				// リフレッシュ中.
				wipeIn(g);
				break;

			case 18:
				drawIntro(g);
				break;

			case 21:
				renderScene(g);
				break;

			case 22:
				updateFadeIn(g);
				if (fadeDone) {
					// This is reached only after fadeDone is set, so the wait loop exits without
					// sleeping and the state moves straight on to 23.
					waitForFade();
				}
				break;

			case 23:
				renderScene(g);
				updateFadeOut(g);
				break;
		}

		return;
	}

	private final void renderScene(Graphics g) {
		// Layers draw back to front: map, shade, actors, overlay, HUD, title, then the message
		// unless canvas mode is 3.
		prepareRender();

		// マップと装飾.
		renderMap(g);

		// Darkening Overlay.
		renderDim(g);

		// アクター.
		renderActors(g);

		// Image Overlay.
		renderOverlay(g);

		// 各情報.
		renderHud(g);

		// Scene title.
		renderTitle(g);

		if (canvas.state != 3) {
			renderMessage(g);
		}
	}
	
	/** Shows image overlay. */
	public final void renderOverlay(Graphics g) {
		// Black out.
		if (blackedOut) {
			GameUi.fillColorRect(g, 0, 0, 320, 240, 0x000000);
		}

		// Darkening.
		if (dimVisible) {
			GameUi.drawBufferRegion(g, 0, 0, 320, 240);
		}

		// Flash.
		if (flashing) {
			// The flash alternates black and white on each rendered frame.
			if (flashToggle) {
				GameUi.fillColorRect(g, 0, 0, 320, 240, 0x000000);
				flashToggle = false;
			} else {
				GameUi.fillColorRect(g, 0, 0, 320, 240, 0xffffff);
				flashToggle = true;
			}
		}
	}

	/** Shades the map below the actors. */
	public final void renderDim(Graphics g) {
		// Fade the screen.
		if (fadeVisible) {
			GameUi.drawBufferRegion(g, 0, 0, 320, 240);
		}
	}

	/** Information display (label). */
	private final void renderHud(Graphics g) {
		// In canvas mode 1, hints sit in the bottom corners.
		if (player().hudShown && scriptRunner.isHudEnabled()) {
			if (canvas.state == 1) {
				GameUi.drawOutlinedText(g, GameText.leftHint, 2, 238,
						Graphics.BOTTOM | Graphics.LEFT, 273, 0xfcfcec);
				GameUi.drawOutlinedText(g, GameText.rightHint, 318, 238,
						Graphics.BOTTOM | Graphics.RIGHT, 273, 0xfcfcec);
			} else {
				GameUi.drawSoftKeys(g, 2);
			}
		}
	}

	/**
     * Determines whether the script to be executed is finished.
     *
     * @return <code>true</code> If finished.
     */
	public boolean isScriptFinished() {
		return currentScript().isFinished();
	}

	/**
     * Loads the scene.
     * @see #unloadScene()
     */
	public void loadScene() {
		// Mapping of previous load information to be discarded.
		unloadScene();

		scriptRunner = null;
		GameCanvas.getInstance();
		// イベント処理初期化.
		scriptRunner = new ScriptRunner(GameCanvas.scriptData(), this);

		// Initialize event flags in the scene.
		for (int i = 0; i < events.length; ++i) {
			for (int j = 0; (events[i] != null) && (j < events[i].length); ++j)
				events[i][j].triggered = false;
		}

		setupScene();

		// Place static actors.
		int num = staticActors.length;
		for (int i = 0; i < num; ++i)
			staticActors[i].place();

		// Place the actors carried over from the previous scene.
		for (int i = 0; i < FieldScene.carriedCount; ++i) {
			obtainActor(-1, FieldScene.carriedIds[i]);

			if (actorTable().isActive(sceneId, FieldScene.carriedIds[i])) {
				Actor be = getActor(FieldScene.carriedIds[i]);
				if (Actor.isHidden(be.getId())) {
					be.remove();
					continue;
				}

				if ((be.status == 2) || (be.status == 3)
						|| ((be.status & 0x7FFFFFFF) == 2)
						|| ((be.status & 0x7FFFFFFF) == 3)) {
					be.setAction(4);
				} else if (be.status == 5) {
					be.remove();
				} else {
					if (be.mirrored) {
						// -2147483647 is 0x80000001, which is action 1 with the high bit set;
						// mirrored actors take this instead of plain 1.
						be.setAction(-2147483647);
					} else {
						be.setAction(1);
					}
				}
			}
		}

		// Check whether the challenge mode is starting.
		if (MainScreen.challengeMode && !MainScreen.challengeStarted && MainScreen.challengeData[4] > 0) {
			// Must run before the block below sets challengeStarted, since both test it.
			GameData.getInstance().setCounter(0, MainScreen.challengeData[4]);
		}

		// Change image in G3.
		if (sceneId == 6 && GameData.getInstance().getProgress()[0] == 8) {
			MainScreen.images[4] = Resources.loadImage("/res/g3.png");
		}

		// Change image in G4.
		if (sceneId == 68 && GameData.getInstance().getProgress()[0] == 41) {
			MainScreen.images[5] = Resources.loadImage("/res/g4.png");
		}

		// Change image in G5.
		if (sceneId == 96 && GameData.getInstance().getProgress()[0] == 90) {
			MainScreen.images[6] = Resources.loadImage("/res/g5.png");
		}

		// Set the challenge start flag.
		if (MainScreen.challengeMode && !MainScreen.challengeStarted) {
			MainScreen.challengeStarted = true;
			// Apply the party settings of the challenge.
			int partyCode = MainScreen.challengeData[3] % 7;
			GameData gameData = GameData.getInstance();
			gameData.setMoney(MainScreen.challengeData[7] * 100);
			gameData.resetMember(0);
			gameData.resetMember(1);
			switch (partyCode) {
				case 0:
					gameData.joinMember(0);
					gameData.getMember(0).addExp(MainScreen.challengeData[6] * 10);
					break;

				case 1:
					gameData.joinMember(1);
					gameData.getMember(1).addExp(MainScreen.challengeData[6] * 10);
					break;

				case 2:
					gameData.joinMember(0);
					gameData.joinMember(1);
					break;

			}
		}

		// Give the members a starting level if they have none yet.
		if (MainScreen.challengeData != null && GameData.getInstance().getMember(0).getLevel() == 0) {
			if (MainScreen.challengeData[5] <= 0) {
				GameData.getInstance().getMember(0).setLevel(1);
				GameData.getInstance().getMember(1).setLevel(1);
			} else {
				GameData.getInstance().getMember(0).setLevel(MainScreen.challengeData[5]);
				GameData.getInstance().getMember(1).setLevel(MainScreen.challengeData[5]);
			}
		}

		if (sceneId == 0) {
			GameData.getInstance().joinMember(0);
			GameData.getInstance().getMember(0).setLevel(60);
		}

		// 暗転解除開始.
		beginWipe();
	}

	public void updateVisibleTiles() {

		centerOn(target, focusOffsetX(), focusOffsetY());

		// The view position is fixed point with 10 fraction bits; shifting right by 10 gives
		// pixels.
		int Cx = viewX >> 10;
		int Cy = viewY >> 10;
		TileMap.setView(Cx, Cy);

		int relX = Cx / blockWidth;
		int relY = Cy / blockHeight;
		// Row-major block index. With blockWidth 160, a 640 pixel map has 4 blocks per row, so
		// view (400, 250) with blockHeight 120 lands in column 2, row 2, index 10.
		int newIndex = relY
				* (TileMap.mapWidth() / blockWidth)
				+ relX;

		for (int i = 0; (blockActors[newIndex] != null)
				&& (i < blockActors[newIndex].length); ++i) {

			obtainActor(-1, blockActors[newIndex][i]);
			// 当該アクターの立ち上げ判断.
			if (actorTable().isActive(sceneId, blockActors[newIndex][i])) {
				Actor be = getActor(blockActors[newIndex][i]);
				if ((be.status == 2) || (be.status == 3)
						|| ((be.status & 0x7FFFFFFF) == 2)
						|| ((be.status & 0x7FFFFFFF) == 3)) {
					be.setAction(4);
				} else {
					if (be.mirrored) {
						// Same high-bit form of action 1 as in loadScene.
						be.setAction(-2147483647);
					} else {
						be.setAction(1);
					}
				}
			}
		}

		currentBlock = newIndex;
	}

	/**
     * Starts the specified event.
     *
     * @param ev Event object to initiate.
     */
	public void dispatchAction(FieldEvent ev) {

		if (GameFlags.isBlocked())
			return;

		switch (ev.getData()[0]) {

			case 1:
				loadScript(ev);
				break;

		}
	}

	/**
     * Moves the party to a particular coordinate.
    *
    * @param movTo Array indicating the moving members.
    * @param toX Coordinate designation.
    * @param toY Coordinate designation.
    * @param event Whether the move is an event move.
    */
	public void moveTo(int movTo[], int toX, int toY, boolean event) {
		destX = toX;
		destY = toY;
		GameConfig.getInstance().setMembers(movTo);

		applyMove(event);
	}

	public void moveToTarget(int targetIndexes[], int tTx, int tTy) {
		destX = tTx;
		destY = tTy;
		GameConfig gc = GameConfig.getInstance();
		gc.setMembers(targetIndexes);
		applyMove(gc.isEventMove(targetIndexes));
	}

	public void applyMove(boolean isEvent) {
		canvas.moveParty(destX, destY, isEvent);
	}

	/** Loads the specified script to be executed. */
	public void loadScript(FieldEvent event) {
		ScriptStep[] script = event.getScript();
		// A null script is ignored and event keeps its previous value.
		if (script != null) {
			ScriptPlayer.getInstance().load(script, scriptRunner);
			this.event = event;
		}
	}

	/**
     * Displays a preset message.
     *
     * @param type Message index.
     */
	public void showMessage(int type) {
		dialog = DialogScreen.getInstance(this);
		dialog.showCaption(GameText.messages[type]);
	}

	/** Loads the scene step by step; returns true when done. */
	public static boolean runStage(GameCanvas owner, int stageId) {
		// This is checked on every call, so each step sees the same substituted id while the
		// challenge has not started.
		if ((stageId == 0) && (MainScreen.challengeMode)
				&& (!MainScreen.challengeStarted)
				&& (MainScreen.challengeData[1] > 0)) {
			// In challenge mode the starting scene comes from the challenge data.
			stageId = MainScreen.challengeData[1];
		}

		try {
			// Runs one load step per call and keeps progress in the static loadStep; returns true
			// only at step 5. An exception is printed and leaves loadStep unchanged, so the next
			// call retries the same step.
			switch (FieldScene.loadStep) {
				case 0:
					instance = SceneScreen.createGame(owner, stageId);
					instance.sceneId = stageId;
					FieldScene.loadStep = 1;
					break;

				case 1:
					instance.loadMap();
					FieldScene.loadStep = 2;
					break;

				case 2:
					instance.loadTiles();
					FieldScene.loadStep = 3;
					break;

				case 3:
					instance.loadActors();
					FieldScene.loadStep = 4;
					break;

				case 4:
					instance.loadEvents();
					instance.initView();
					FieldScene.loadStep = 5;
					break;

				case 5:
					instance.start(stageId);
					return true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/** Creates the scene instance. */
	public static SceneScreen createGame(GameCanvas owner, int stageId) {

		SceneScreen scene = new SceneScreen();

		// The tens give the scene file, the units the entry in it.
		int mapId = stageId / 10;
		int objId = stageId % 10;
		scene.buffer = new ScreenBuffer(320, 240);
		scene.canvas = owner;
		FieldScene.sceneData = Resources.loadData("/res/scene" + mapId + ".bin", objId);

		return scene;

	}

	public boolean handleKey(int key, int type) {

		if (GameFlags.isInputBlocked())
			return false;

		if (MainScreen.challengeMode && !MainScreen.challengeStarted) {
			// A correct answer one of 0-2.
			int aKey = MainScreen.challengeData[2] % 3;
			if (key == aKey) {
				if (FieldScene.isPressEvent(type)) {
					onChoice(aKey);
					return true;
				}
			}

			return false;
		}
		switch (sceneId) {
			case 0:
				if (FieldScene.isPressEvent(type)) {
					onChoice(0);
					return true;
				}
				break;

			default: {
				GameData data = GameData.getInstance();
				if (currentScript() == null && FieldScene.isPressEvent(type)) {
					// The press is consumed only when no script is loaded and the key matches the
					// leader's.
					if (key == data.getMember(data.leaderIndex()).getKey()) {
						return true;
					}
				}
				break;
			}
		}

		return false;
	}

	private void onChoice(int key) {
		switch (key) {

			default:
				// Does not implement.

		}
	}

	/** Renders actors. */
	public void renderActors(Graphics g) {
		if (locked)
			return;

		Actor[] actors = this.actors;
		int num = actorCount;

		// Actors are sorted before drawing so that draw order follows depth.
		sortActors(actors, num);

		int Cx = viewX >> 10;
		int Cy = viewY >> 10;

		for (int i = 0; i < num; ++i) {
			// The clip is reset for every actor because draw may change it.
			g.setClip(0, 0, 320, 240);
			// Marker above the actor.
			if (actors[i].hasMarker()) {
				GameUi.dialogSprites.drawAnchored(g, (actors[i].posX >> 10) - Cx,
						(actors[i].posY >> 10) - Cy - 4,
						44,
						Graphics.VCENTER | Graphics.HCENTER);
			}
			actors[i].draw(g, Cx, Cy, drawMode);
		}
	}

	/**
     * Sorts the actors mapped on the screen.
     * 画面上にマッピングされているアクター配列を並び替えます.
     *
     * @param actors Actors to sort.
     * @param num    Actor数.
     */
	public final void sortActors(Actor[] actors, int num) {
		sortByDepth(actors, num);
	}

	/** Shows the message. */
	private final void renderMessage(Graphics g) {
		if (dialog != null) {
			dialog.paint(g);
		}
	}

	/**
     * Shows a message.
     *
     * @param txt Text for display.
     */
	public void showText(String txt) {
		dialog = DialogScreen.getInstance(this);
		dialog.showTimedCaption(txt, 10);
	}

	public final void showIconLine(int face, String speaker, String text, int frame, int align) {
		dialog = DialogScreen.getInstance(this);
		dialog.showIconLine(face, speaker, text, frame, align);
	}

	/**
     * Shows a line of speech; the text is split at the full-width colon
     * into the speaker and the message.
     */
	public void showSpeech(int face, String msg, int align, int id) {
		
		if (GameFlags.isBlocked())
			return;
		
		// Face 23 means chip 2, index 3. Without the full-width colon, indexOf gives -1 and
		// substring throws; the error is printed and no line is shown, but the shade below is
		// still set.
		int	chip = face / 10,
			idx = face % 10,
			j = msg.indexOf("：");
		
		try {
			String speaker = msg.substring(0, j);
			String line = msg.substring(j + 1);
			showIconLine(GameConfig.getInstance().lookupId(chip), speaker, line, idx, align);
		} catch (Exception e) {					
			e.printStackTrace();
		}
		
		GameUi.fillBuffer(0x362b65, 64);
	}

	public boolean isMessageClosed() {
		return dialog == null;
	}

	public void showOptions(String top, String middle, String buttom) {
		String[] buf = { top, middle, buttom };
		dialog = DialogScreen.getInstance(this);
		dialog.showMessage(buf);
	}

	public int getSelection() {
		return selection;
	}

	public void moveFollowers() {
		int tx = camera.targetX();
		int ty = camera.targetY();

		GameData gd = GameData.getInstance();
		int index = gd.leaderIndex();
		boolean mem[] = gd.partyFlags();
		for (int i = 0, size = mem.length; i < size; ++i) {
			if (!mem[i])
				continue;
			if (i == index)
				continue;
			Actor follow = obtainActor(gd.actorId(i), -1);
			follow.follow(tx, ty, 0);
		}
	}

	public void stopFollowers() {
		GameData gd = GameData.getInstance();
		int index = gd.leaderIndex();
		boolean mem[] = gd.partyFlags();
		for (int i = 0, size = mem.length; i < size; ++i) {
			if (!mem[i])
				continue;
			if (i == index)
				continue;
			int cid = gd.actorId(i);
			Actor follow = getActor(cid);
			if (follow != null)
				follow.remove();
		}
	}

	public void updateFollowers() {
		int tx = camera.getX();
		int ty = camera.getY();

		GameData gd = GameData.getInstance();
		int index = gd.leaderIndex();
		boolean mem[] = gd.partyFlags();
		for (int i = 0, size = mem.length; i < size; ++i) {
			if (!mem[i])
				continue;
			if (i == index)
				continue;
			Actor follow = getActor(gd.actorId(i));
			follow.moveTo(tx, ty);
		}
	}

	public boolean allFollowersReady() {
		GameData gd = GameData.getInstance();
		boolean mem[] = gd.partyFlags();
		// Unlike the follower loops above, the leader is included here.
		for (int i = 0, size = mem.length; i < size; ++i) {
			if (!mem[i])
				continue;
			Actor follow = getActor(gd.actorId(i));
			if (follow.isArrived() == false)
				return false;
		}

		return true;
	}

	public void onDialogClosed(int index) {
		this.selection = index;
		// The dialog is cleared before dispatch, so isMessageClosed is already true during the
		// follow-up.
		dialog = null;

		switch (state) {

			case 3:
				// State 3 is set by showMenu, so a choice made in that menu reaches
				// handleSelection.
				handleSelection();
				break;

			case 7:
				// Return to pre-selecting process.
				state = returnState;
				break;

			case 15:
				canvas.setState(8);
				break;

		}
	}

	public void onPicked(int index) {
		savedSelection = index;
		// State 2 makes the next tick open the menu.
		state = 2;
	}

	private final void showMenu() {
		state = 3;
		dialog = DialogScreen.getInstance(this);
		String menu[] = { GameText.labels[1], GameText.labels[2], GameText.labels[3] };
		dialog.showMenu(menu, 1);
	}

	private final void handleSelection() {
		// Choices 0 and 1 are passed to the canvas along with the pending pick; any other choice
		// returns to state 0.
		switch (selection) {

			default:
				state = 0;
				break;

			case 0:
			case 1:
				state = 2;
				GameCanvas.getInstance().openShop(savedSelection, selection);
				break;

		}
	}

	private final void renderTitle(Graphics g) {
		// The name is centred along the top edge. A negative id shows no name.
		if (sceneId >= 0)
			GameUi.drawOutlinedText(g, canvas.getText(sceneId), 160, 0,
					Graphics.TOP | Graphics.HCENTER, 0, 0xffffff);
	}

	public void startPanelFade() {

		state = 8;
		panelHeight = 0;

	}

	/** pop-upText Panelを出します.
     * @param g	Graphics */
	public void renderPanel(Graphics g) {

		if (GameFlags.isBlocked())
			return;

		if (panelHeight == 0)
			return;
		int y = (240 - panelHeight) >> 1;
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, y, 320, panelHeight);
		int cols[] = GameUi.panelColors;
		for (int i = 0; i < cols.length; ++i) {
			g.setColor(cols[i]);
			// Border lines spread outward one pixel per colour, above the top edge and below the
			// bottom edge.
			g.drawLine(0, y - i, 320, y - i);
			g.drawLine(0, y + panelHeight + i, 320, y + panelHeight + i);
		}
	}

	public void updatePanelIn(Graphics g) {
		renderScene(g);

		// Grows 15 pixels a frame, reaching 120 after eight frames; renderPanel keeps it
		// vertically centred.
		panelHeight += 15;
		if (panelHeight >= 120) {
			panelHeight = 120;
			initTextScroll();
		}
		renderPanel(g);
	}

	public void initTextScroll() {
		state = 9;
		// Set the number of characters per line.
		charsPerLine = (320 / GameUi.fontCharWidth) - 1;
		textX = (320 - (charsPerLine * GameUi.fontCharWidth)) >> 1;
		// Set the number of lines of text.
		lineCount = "".length()
				/ charsPerLine;
		if ("".length() % charsPerLine != 0)
			++lineCount;
		// Set the initial display position of text in the pop-up text panel.
		textY = 240 - ((240 - panelHeight) >> 1);
	}

	private final void scrollText(Graphics g) {
		renderScene(g);
		int min = (240 - panelHeight) >> 1;
		int rend = min - (lineCount * GameUi.lineHeight);
		textY -= 2;
		// Moves up 2 pixels a frame and ends once the last line has passed the panel's top edge.
		if (textY <= rend)
			finishText();
		renderPanel(g);
		// The clip stays one pixel inside the panel, keeping text off the border lines.
		g.setClip(0, min + 1, 320, panelHeight - 2);
		GameUi.drawCharsSpaced(g, textX, textY, GameUi.fontCharWidth, GameUi.lineHeight,
				"", 0, charsPerLine, lineCount, 0xfdfdfd);
	}

	private final void finishText() {
		state = 10;
		canvas.clearKey();
	}

	private final void showTitleCard(Graphics g) {
		renderScene(g);
		renderPanel(g);
		g.setClip(0, 0, 320, 240);
		g.setColor(0xfdfdfd);
		GameUi.drawStringAt(g, GameText.labels[5], 160,
				(240 - GameUi.lineHeight) >> 1, Graphics.TOP | Graphics.HCENTER);

		if (canvas.isAnyKey()) {
			state = 11;
			canvas.clearKey();
		}
	}

	private final void fadeOutPanel(Graphics g) {

		if (GameFlags.isBlocked())
			return;

		renderScene(g);

		panelHeight -= 15;
		if (panelHeight <= 0) {
			panelHeight = 0;
			// Back in state 0, play goes on after the battle instead of reaching this again.
			state = 0;
			canvas.setState(2);
		}
		renderPanel(g);
	}

	public void startHold() {
		state = 12;
		// The wipe slides in from off-screen left at 10 pixels a frame and covers the screen after
		// 32 frames.
		wipeX = -320;
	}

	private final void drawWipe(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(wipeX, 0, 320, 240);
	}

	private final void updateWipe(Graphics g) {
		renderScene(g);
		wipeX += 10;
		if (wipeX >= 0) {
			wipeX = 0;
			// Items are refreshed while the screen is fully covered.
			refreshItemsStep();
		}
		drawWipe(g);
	}

	private final void refreshItemsStep() {
		state = 13;
		// Holds for 20 frames; wipeIn then pushes the bar off to the right in another 32 frames.
		holdFrames = 20;
		refreshItems();
	}

	private final void holdScreen(Graphics g) {

		if (GameFlags.isBlocked())
			return;

		renderScene(g);
		drawWipe(g);

		GameUi.drawOutlinedText(g, GameText.labels[6], 160, 120,
				Graphics.TOP | Graphics.HCENTER, 0xffffff, 0xdde951);

		// Holds until counting to 0.
		if (--holdFrames <= 0) {
			state = 14;
		}
	}

	private final void wipeIn(Graphics g) {

		if (GameFlags.isBlocked())
			return;

		renderScene(g);

		wipeX += 10;
		if (wipeX >= 320) {
			wipeX = 320;
			state = 0;
		}

		drawWipe(g);
	}

	private final void refreshItems() {
		GameData gameData = GameData.getInstance();
		Supply items[] = gameData.items();

		int len = items.length;
		for (int i = 0; i < len; ++i) {
			items[i].refresh();
		}
	}

	/**
     * is invoked when the specified flag changes.
     *
     * @param flag Flag to process.
     * @param mode Value of the flag.
     */
	public void onFlag(int flag, int mode) {

		// Flag 1 clears the black-out for any mode other than 1. Flags 2, 3, 6 and 8 change only
		// on modes 1 and 2 and ignore other values.
		switch (flag) {
			case 1:
				// Black out.
				if (mode == 1)
					blackedOut = true;
				else
					blackedOut = false;
				break;

			case 2:
				// Flash.
				if (mode == 1) {
					flashing = true;
				} else if (mode == 2) {
					flashing = false;
				}
				break;

			case 3:
				// Shading.
				if (mode == 1) {
					dimVisible = true;
					GameUi.fillBuffer(0x362b65, 70);
				} else if (mode == 2) {
					dimVisible = false;
				}
				break;

			case 4:
				// Shows descriptive text.
				showDescriptionAt(viewX >> 10, viewY >> 10);
				break;

			case 5:
				refreshView();
				break;

			case 6:
				// Shading below the actors.
				if (mode == 1) {
					fadeVisible = true;
					GameUi.fillBuffer(0x362b65, 70);
				} else if (mode == 2) {
					fadeVisible = false;
				}
				break;

			case 7:
				setMode(mode);
				break;

			case 8:
				// Restricts actor updates and drawing.
				if (mode == 1)
					locked = true;
				else if (mode == 2)
					locked = false;
				break;

			case 9:
				GameUi.playTune(mode, -1);
				break;

			default:
				break;
		}
	}

	/** Specifies the effects to perform. */
	public void startEffect(int type, int x, int y) {
		effectActive = true;
		effectType = type;

		switch (effectType) {
			case 0:
				// Particle burst.
				spawnParticles(100, x, y);
				break;

			default:
				break;
		}
	}

	public void updateEffect() {

		// 残りターン数を更新
		if (GameData.getInstance().turnsLeft > 1)
			GameData.getInstance().turnsLeft--;
		else if (GameData.getInstance().turnsLeft == 1) {
			// ターン数が 1 ならば、終了メッセージを表示
			GameData.getInstance().turnsLeft = -1;
			showText(GameText.timeUpMessage);
		}

		switch (effectType) {
			case 0:
				moveParticles();
				break;

			default:
				break;
		}
	}

	public void renderEffect(Graphics g) {
		switch (effectType) {
			case 0:
				drawParticles(g);
				break;

			default:
				break;
		}
	}

	private void spawnParticles(int point, int tx, int ty) {
		GameUi.fillBuffer(0x000000, 75);
		fadeVisible = true;
		particleCount = point;
		// particles has 300 rows, so point must not exceed 300.
		for (int i = 0; i < particleCount; ++i) {
			particles[i][8] = 0;
			particles[i][6] = 10;
			// Tile coordinates to pixels, plus a random offset.
			particles[i][2] = ((tx << 4) + GameUi.randomBelow(0x14, false)) << 10;
			particles[i][3] = ((ty << 4) + GameUi.randomBelow(0x3c, false)) << 10;
			// Every 20th particle (i = 0, 20, 40, ...) gets the slower speed 0x32 and frame 3; the
			// rest get 0x78 and frame 11.
			particles[i][4] = ((((i % 20) == 0) ? 0x32 : 0x78) << 10) * GameUi.cosDegrees(0x96) / 1024;
			particles[i][5] = -((((i % 20) == 0) ? 0x32 : 0x78) << 10) * GameUi.sinDegrees(0x96) / 1024;
			particles[i][0] = 107;
			particles[i][1] = (((i % 20) == 0) ? 3 : 11);
		}
		particlesSpawned = 0;
	}

	private void moveParticles() {
		if (!effectActive)
			return;
		particlesSpawned += 5;
		if (particlesSpawned > particleCount)
			particlesSpawned = particleCount;
		// Releases five more particles per tick. A released particle with steps left is switched
		// on for one tick, then moves ten times and goes inactive with steps at -1, so it never
		// restarts. With 100 particles, all are released after 20 ticks.
		for (int i = 0; i < particlesSpawned; ++i)
			if (particles[i][8] > 0) {
				if (particles[i][6]-- > 0) {
					particles[i][2] += particles[i][4];
					particles[i][3] += particles[i][5];
				} else {
					particles[i][8] = 0;
				}
			} else if (particles[i][6] > 0) {
				particles[i][8] = 1;
			}

		int i = 0;
		// The effect ends, and the shading set by spawnParticles is removed, only once no particle
		// in the whole batch is active.
		for (; (i < particleCount) && (particles[i][8] == 0); ++i);

		if (i >= particleCount) {
			effectActive = false;
			fadeVisible = false;
		}
	}

	private void drawParticles(Graphics g) {
		if (!effectActive)
			return;
		for (int i = 0; i < particleCount; ++i) {
			if (particles[i][8] == 1) {
				SpriteFrame.get(particles[i][0]).draw(g, particles[i][2] >> 10,
						particles[i][3] >> 10, particles[i][1], 0, 0);
			}
		}
	}

	public void restoreParty() {
		GameData gameData = GameData.getInstance();
		for (int j = 0; j < gameData.memberCount(); ++j) {
			gameData.getMember(j).recoverHp();
			gameData.getMember(j).recoverMp();
		}
	}

	/** Starts the shutter: bars introStep apart grow for introEnd frames. */
	public void startIntro(int step, int end) {
		introStep = step;
		introEnd = end;
		introCounter = 0;
		state = 18;
	}

	private void updateIntro() {
		if (++introCounter >= introEnd) {
			introCounter = introEnd;
			state = 0;
			// The intro ends with the black-out fill switched on.
			blackedOut = true;
		}
	}

	private void drawIntro(Graphics g) {
		// introStep must be positive or this loop never ends. Each bar is 2 * introCounter tall,
		// centred on y.
		for (int y = introEnd; y <= (240 + introEnd); y += introStep) {
			g.setClip(0, 0, 320, 240);
			g.setColor(0);
			g.fillRect(0, y - introCounter, 320, introCounter << 1);
		}
	}

	public boolean isAtEnd() {
		ScriptRunner interp = ScriptPlayer.getInstance().runner();
		// Reaching the last index counts as the end. With an empty command list, any position of
		// -1 or more counts.
		if (interp.position() >= (interp.commands.length - 1)) {
			// The last command has been reached.
			return true;
		} else {
			return false;
		}
	}

	public FieldEvent getEvent() {
		return event;
	}

	public static SceneScreen getInstance() {
		return instance;
	}

	private final void drawBars(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		// Eleven bars are centred at x = 16, 48, ..., 336, each 2 * fadeAmount wide. At fadeAmount
		// 16 they are 32 wide and touch, covering the whole 320 pixel width.
		for (int i = 16; i <= 336; i += 32)
			g.fillRect(i - fadeAmount, 0, fadeAmount << 1, 240);
	}

	private final void resetFade() {
		fadeAmount = 0;
	}

	private final void fadeIn(Graphics g) {
		// Counts 1 to 16 over sixteen frames; the seventeenth call clamps back to 16 and sets
		// fadeDone.
		fadeAmount++;
		if (fadeAmount > 16) {
			fadeAmount = 16;
			fadeDone = true;
		}

		drawBars(g);
	}

	private final void fadeOut(Graphics g) {
		// Runs back down from 16; the call that goes below 0 clamps it and returns to state 0.
		fadeAmount--;
		if (fadeAmount < 0) {
			fadeAmount = 0;
			state = 0;
		}
		drawBars(g);
	}

	public final void startFade() {
		state = 22;
		fadeDone = false;
		resetFade();
	}

	// Whether the bars have closed.
	private final boolean isFadeDone() {
		return fadeDone;
	}

	// Closes the bars.
	private final void updateFadeIn(Graphics g) {
		fadeIn(g);
	}

	// Opens the bars over the scene.
	private final void updateFadeOut(Graphics g) {
		renderScene(g);
		fadeOut(g);
	}

	private final void waitForFade() {
		try {
			while (!isFadeDone()) {
				Thread.sleep(100L);
			}

			state = 23;
		} catch (Exception e) {

		}
	}
}
