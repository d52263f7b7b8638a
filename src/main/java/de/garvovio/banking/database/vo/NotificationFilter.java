/*
 * Persists each user's notification filter and turns its date, bank and order type criteria into
 * an Ebean query expression. The static helpers look up a user's filter or hand back a new one,
 * and detach or remove filters when their user or bank goes away. isEmpty and getExpression both
 * read the criteria held by the base class.
 */
package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.Expression;
import io.ebean.Update;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table (name = "nf_filter")
public class NotificationFilter extends BaseFilterWithOrderTypeBank {

    private static final long serialVersionUID = 1L;

    // Returns the stored filter for the user, or a new instance bound to that user which this
    // method does not persist. findOne expects at most one row per user.
    public static NotificationFilter getFilter(User user) {
        final NotificationFilter ntf = DB.find(NotificationFilter.class).where().eq("user", user).findOne();
        if (ntf == null) {
            return new NotificationFilter(user);
        }
        return ntf;
    }
    
    // The result is 1 when a filter row was found and deleted, and 0 when the user had none.
    public static int deleteByUser(User user) {
        final NotificationFilter filter = DB.find(NotificationFilter.class).where().eq("user", user).findOne();
        if (filter != null) {
            DB.delete(filter);
            return 1;
        }
        return 0;
    }
    
    public static int deleteByBank(BankSettings bank) {
        // Despite the name, no rows are removed: every filter pointing at the bank has its bank
        // cleared to NULL. execute returns the number of rows updated.
        final Update<NotificationFilter> update = DB.createUpdate(NotificationFilter.class, "UPDATE NotificationFilter SET bank=NULL WHERE bank=:bank");
        update.setParameter("bank", bank.getBankId());
        return update.execute();
    }

    private boolean notificationActive;
    
    public NotificationFilter() {
        // ebean constructor
    }
    
    private NotificationFilter(User user) {
        super(user);
    }

    @Override
    public final boolean isEmpty() {
        // The notification flag is not checked, so a filter with notificationActive true and no
        // date, bank or order type still counts as empty.
        return isDateFilterEmpty() && getBank() == null && getOrderType() == null;
    }
    
    public boolean isNotificationActive() {
        return notificationActive;
    }

    public void setNotificationActive(boolean notificationActive) {
        this.notificationActive = notificationActive;
    }

    @Override
    public Expression getExpression() {
        Expression exp = null;

        // Date
        exp = getDateExpression("fetched");

        // Bank
        final Expression bankExp = getBankExpression("bank");
        if (bankExp != null) {
            exp = addFilter(exp, bankExp);
        }

        // Type
        final Expression typeExp = getOrderTypeExpression("orderType", "fileType");
        if (typeExp != null) {
            exp = addFilter(exp, typeExp);
        }

        return exp;
    }
}
