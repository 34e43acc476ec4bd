package com.prirevik.rpg;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.esotericsoftware.spine.SkeletonData;
import com.prirevik.rpg.assets.RPGAssetManager;
import com.prirevik.rpg.assetupdate.IDownload;
import com.prirevik.rpg.g2d.FrameRateManager;
import com.prirevik.rpg.g2d.SkeletonDataLoader;
import com.prirevik.rpg.game.User;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.network.NetworkProvider;
import com.prirevik.rpg.network.messages.AuthType;
import com.prirevik.rpg.network.messages.ClearAuthType;
import com.prirevik.rpg.purchasing.AbstractPurchasing;
import com.prirevik.rpg.social.ISocialNetwork;
import com.prirevik.rpg.ui.screens.BaseScreen;
import com.prirevik.rpg.ui.screens.MainMenuScreen;
import com.prirevik.rpg.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The game. The constructor sets RPG.app and connects to the game server that
 * BuildOptions.SERVER_TYPE names; create() builds the stage, the screen manager and the frame rate
 * manager and pushes the main menu. libGDX's lifecycle goes on to the ScreenManager.
 */
public class RPGMain implements ApplicationListener {
    private static Log LOG = LogFactory.getLog(RPGMain.class);
    private NativeAccess nativeAccess;
    private DeviceInfo deviceInfo;
    private NetworkProvider networkProvider;
    private User yourUser;
    private Stage stage;
    private Skin skin;
    private ScreenManager screenManager;
    private FrameRateManager frameRateManager;

    public RPGMain(NativeAccess nativeAccess, DeviceInfo deviceInfo) {
        RPG.app = this;
        this.nativeAccess = nativeAccess;
        this.deviceInfo = deviceInfo;
        this.yourUser = new User(0L);
        if (BuildOptions.SERVER_TYPE != ServerType.NONE) {
            this.networkProvider = new NetworkProvider(BuildOptions.SERVER_TYPE);
        }
    }

    @Override
    public void create() {
        this.skin = createSkin();
        this.stage = new Stage(new ScreenViewport());
        this.screenManager = new ScreenManager(this.stage);
        this.frameRateManager = new FrameRateManager();
        this.frameRateManager.start();
        createAssetManager();
        this.screenManager.pushScreen(new MainMenuScreen());
    }

    /**
     * libGDX's default font, a white 1x1 texture named "white" for plain panels, and the default
     * label style.
     */
    private Skin createSkin() {
        Skin newSkin = new Skin();
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        newSkin.add("white", new Texture(pixmap));
        pixmap.dispose();
        newSkin.add("default", new BitmapFont());
        newSkin.add("default", new Label.LabelStyle(newSkin.getFont("default"), Color.WHITE));
        return newSkin;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (this.shouldRestart) {
            restart();
        }
        this.screenManager.render();
        this.stage.act();
        this.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        this.screenManager.resize(width, height);
    }

    @Override
    public void pause() {
        this.screenManager.pause();
    }

    @Override
    public void resume() {
        this.screenManager.resume();
    }

    @Override
    public void dispose() {
        this.screenManager.dispose();
        this.stage.dispose();
        this.skin.dispose();
        this.assetManager.dispose();
        if (this.networkProvider != null) {
            this.networkProvider.close();
        }
        EventHelper.removeAllEventListeners();
    }

    /**
     * Messages that arrived before a listener for them was set are handed over now that the
     * screen being loaded or shown has set its listeners.
     */
    public void handleCachedMessages(BaseScreen screen) {
        if (this.networkProvider != null) {
            this.networkProvider.handleCachedMessages();
        }
    }

    public void analyticsTrackScreen(String screenName) {
        LOG.info("Screen view: " + screenName);
    }

    public Stage getStage() {
        return this.stage;
    }

    public Skin getSkin() {
        return this.skin;
    }

    public ScreenManager getScreenManager() {
        return this.screenManager;
    }

    public FrameRateManager getFrameRateManager() {
        return this.frameRateManager;
    }

    public NetworkProvider getNetworkProvider() {
        return this.networkProvider;
    }

    public User getYourUser() {
        return this.yourUser;
    }

    public NativeAccess getNativeAccess() {
        return this.nativeAccess;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    // The store purchasing the start hands over, and the wait for a purchase's update
    private AbstractPurchasing purchasing;
    private boolean waitingOnIAPUpdate;

    /**
     * Stores the store purchasing, starts it and sets its listeners for the game server's answers.
     */
    public void setPurchasing(AbstractPurchasing purchasing) {
        this.purchasing = purchasing;
        purchasing.initializePurchasing();
        try {
            purchasing.setupGruntListeners();
        } catch (com.prirevik.a.a.g e) {
            this.nativeAccess.handleSilentException(e);
        }
    }

    /**
     * A purchase of the product is being completed: the game waits for its update from the server.
     */
    public void purchaseInProgress(String productID) {
        LOG.info("Purchase in progress: " + productID);
        this.waitingOnIAPUpdate = true;
    }

    public void setWaitingOnIAPUpdate(boolean waitingOnIAPUpdate) {
        this.waitingOnIAPUpdate = waitingOnIAPUpdate;
    }

    public boolean isWaitingOnIAPUpdate() {
        return this.waitingOnIAPUpdate;
    }

    // Assets: the one asset manager, the folders it reads and the restart it may ask for.
    private RPGAssetManager assetManager;
    private AssetCompression assetCompression;
    private UIHelper.DensityCategory assetDensity;
    private boolean shouldRestart;

    public RPGAssetManager getAssetManager() {
        return this.assetManager;
    }

    /**
     * The texture compression of the asset folders: PVRTC on iOS, ETC1 elsewhere. Chosen on the
     * first call; refresh chooses again.
     */
    public AssetCompression getCurrentAssetCompression(boolean refresh) {
        if (this.assetCompression == null || refresh) {
            this.assetCompression = Gdx.app.getType() == ApplicationType.iOS ? AssetCompression.PVRTC : AssetCompression.ETC1;
        }
        return this.assetCompression;
    }

    /**
     * The density of the asset folders, the screen's density category. Chosen on the first call;
     * refresh chooses again.
     */
    public UIHelper.DensityCategory getCurrentAssetDensity(boolean refresh) {
        if (this.assetDensity == null || refresh) {
            this.assetDensity = UIHelper.densityCategory();
        }
        return this.assetDensity;
    }

    /**
     * With true, the game starts again on the next frame.
     */
    public void setShouldRestart(boolean shouldRestart) {
        this.shouldRestart = shouldRestart;
    }

    /**
     * Makes the asset manager, then loads the placeholders that getIso hands out and the assets
     * the game pre-loads.
     */
    private void createAssetManager() {
        this.assetManager = new RPGAssetManager();
        this.assetManager.load("world/misc/Placeholder.atlas", TextureAtlas.class);
        this.assetManager.load("world/misc/Placeholder.etc1", Texture.class);
        this.assetManager.load("world/misc/placeholder.skel", SkeletonData.class,
                new SkeletonDataLoader.SkeletonDataParameter("world/misc/Placeholder.atlas", 1.0f));
        this.assetManager.loadPreLoadedAssets();
    }

    /**
     * Closes the popups and screens, makes a new asset manager and pushes the first screen again.
     */
    private void restart() {
        this.shouldRestart = false;
        this.screenManager.restart();
        this.screenManager.clearForRestart();
        this.assetManager.dispose();
        createAssetManager();
        this.screenManager.pushScreen(new MainMenuScreen());
    }

    // The social networks handed to the game

    private List<ISocialNetwork> socialNetworks = new ArrayList<ISocialNetwork>();

    public void addSocialNetwork(ISocialNetwork network) {
        this.socialNetworks.add(network);
        network.init();
    }

    /**
     * Tells the game server that the user's account is no longer signed in with that network.
     */
    public void clearAuthType(long userID, AuthType authType) {
        ClearAuthType message = new ClearAuthType();
        message.userID = userID;
        message.authType = authType;
        if (this.networkProvider != null) {
            this.networkProvider.sendMessage(message);
        }
    }

    // The downloader the start hands over
    private IDownload downloader;

    public void setDownloader(IDownload downloader) {
        this.downloader = downloader;
    }

    public IDownload getDownloader() {
        return this.downloader;
    }
}
