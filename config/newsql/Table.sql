CREATE TABLE ##name##
(id int NOT NULL,
 name varchar(20));

SELECT * FROM ##name##;
