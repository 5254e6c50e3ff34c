package demo.automation.trade.actions;

import java.util.List;

/**
 * Order statuses of the Kite API.
 */
public class OrderStatuses {

    /**
     * The statuses of an order that is still working: not yet complete, rejected or cancelled.
     */
    public static List<String> getOpenOrderNames() {
        return List.of("OPEN", "TRIGGER PENDING", "PUT ORDER REQ RECEIVED", "VALIDATION PENDING",
                "OPEN PENDING", "MODIFY VALIDATION PENDING", "MODIFY PENDING", "CANCEL PENDING",
                "AMO REQ RECEIVED");
    }
}
