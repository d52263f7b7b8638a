/*
 * Persists each user's filter for PDF statements and builds an Ebean expression from its date,
 * bank, account and statement type criteria. The static helpers return a user's filter or a new
 * unsaved one, delete it with the user, and clear bank references when a bank goes away.
 * statementActive is stored with the filter but takes no part in isEmpty or getExpression.
 */
package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.Update;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table (name = "pdfstatements_filter")
public class PdfStatementsFilter extends BaseFilterWithOrderTypeBank {

    private static final long serialVersionUID = 1L;

    public static PdfStatementsFilter getFilter(User user) {
        // findOne expects at most one filter per user. When none is found, the new instance is
        // bound to the user but is not saved here.
        final PdfStatementsFilter filter = DB.find(PdfStatementsFilter.class).where().eq("user", user).findOne();
        if (filter == null) {
            return new PdfStatementsFilter(user);
        }
        return filter;
    }
    
    public static int deleteByUser(User user) {
        final PdfStatementsFilter filter = DB.find(PdfStatementsFilter.class).where().eq("user", user).findOne();
        if (filter != null) {
            DB.delete(filter);
            return 1;
        }
        return 0;
    }
    
    public static int deleteByBank(BankSettings bank) {
        // Filter rows are kept and only their bank column is set to NULL. The returned count is
        // the number of rows changed.
        final Update<PdfStatementsFilter> update = DB.createUpdate(PdfStatementsFilter.class, "UPDATE PdfStatementsFilter SET bank=NULL WHERE bank=:bank");
        update.setParameter("bank", bank.getBankId());
        return update.execute();
    }

    private boolean statementActive;
     
     // Matched against the statement's account.id in getExpression; null means any account.
     private Integer accountId;
     
     private CmPdfStatement.Type type;
    
    public Integer getAccountId() {
        return accountId;
    }

     public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }
    
    public PdfStatementsFilter() {
        // ebean constructor
    }
    
    private PdfStatementsFilter(User user) {
        super(user);
    }

    @Override
    public final boolean isEmpty() {
        // Only the date, bank, account and type criteria decide emptiness; the statementActive
        // flag is ignored.
        return isDateFilterEmpty() && getBank() == null && getAccountId() == null && getType() == null;
    }
    
    public boolean isStatementActive() {
        return statementActive;
    }

    public void setStatementActive(boolean statementActive) {
        this.statementActive = statementActive;
    }

    public CmPdfStatement.Type getType() {
        return type;
    }

    public void setType(CmPdfStatement.Type type) {
        this.type = type;
    }

    @Override
    public Expression getExpression() {
        Expression exp = null;

        // Date
        exp = getDateExpression("statement_date");

        // Bank
        final Expression bankExp = getBankExpression("bank");
        if (bankExp != null) {
            exp = addFilter(exp, bankExp);
        }

        if (getAccountId() != null) {
            // For example, with only accountId 7 set, the result is addFilter(dateExpression,
            // account.id = 7).
            exp = addFilter(exp, Expr.eq("account.id", getAccountId()));
        }

        if (getType() != null) {
            exp = addFilter(exp, Expr.eq("type", getType()));
        }

        return exp;
    }
}
