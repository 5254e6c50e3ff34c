package demo.automation.trade;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;

/**
 * Opens the program's window as TradeHome.main does, once for each test class (each runs in a
 * JVM of its own, so the static controls and the shared order start fresh).
 */
abstract class WindowTest {

    static TradeHome home;
    static Stage stage;

    @BeforeAll
    static void openWindow() throws Exception {
        Platform.startup(() -> {});
        onFx(() -> {
            home = new TradeHome();
            stage = new Stage();
            home.start(stage);
        });
    }

    /** Runs the action on the JavaFX thread and waits for it. */
    static void onFx(Runnable action) throws Exception {
        FutureTask<Void> task = new FutureTask<>(action, null);
        Platform.runLater(task);
        task.get();
    }
}
