-- The table that NPDBCrypt.initialize reads its key from: the row key_nm = 'FINANCIAL_KEY' holds
-- the Base64 encoded DESede key in key_value.
CREATE TABLE private_key (
	key_nm VARCHAR(64) NOT NULL PRIMARY KEY,
	key_value VARCHAR(255) NOT NULL
);
