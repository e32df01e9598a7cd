/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.framework). */
package com.lanronia.talon.core.framework;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;

/** A problem found in SQL text, at an offset and length of the file. */
public class SQLProblem {
    public enum EnumSQLProblemType {
        SYNTACTIC(false), SEMANTIC(true), TRANSFORMATION_OPTIMIZATION(true);

        private final boolean datasourceDependent;

        EnumSQLProblemType(boolean datasourceDependent) {
            this.datasourceDependent = datasourceDependent;
        }

        public boolean isDatasourceDependent() {
            return datasourceDependent;
        }
    }

    private final EnumSQLProblemType type;
    private final EnumSeverityLevel severity;
    private final String message;
    private final int offset, length;
    private String messageWithContext;
    private boolean fixable;
    private Object subType;
    private EnumParserVersion parserVersion;

    public SQLProblem(EnumSQLProblemType type, EnumSeverityLevel severity, String message, int offset, int length) {
        this.type = type;
        this.severity = severity;
        this.message = message;
        this.messageWithContext = message;
        this.offset = offset;
        this.length = length;
    }

    public EnumSQLProblemType getType() { return type; }
    public EnumSeverityLevel getSeverity() { return severity; }
    public String getMessage() { return message; }
    public String getMessageWithContext() { return messageWithContext; }
    public void setMessageWithContext(String messageWithContext) { this.messageWithContext = messageWithContext; }
    public int getOffset() { return offset; }
    public int getLength() { return length; }
    public boolean isFixable() { return fixable; }
    public void setFixable(boolean fixable) { this.fixable = fixable; }
    public Object getSubType() { return subType; }
    public void setSubType(Object subType) { this.subType = subType; }
    public void setParserVersion(EnumParserVersion parserVersion) { this.parserVersion = parserVersion; }
}
