-- a statement with a syntax error
SELECT id
FROM;
