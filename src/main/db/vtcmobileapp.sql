-- Bundled first-run database of the older screens (DataBaseHelper). build/prepare.sh turns this file into
-- assets vtcmobileapp.sqlite.001 + .002. Readers use SELECT * and cursor.getString(N), so the column ORDER
-- of every table below is the contract; the sync (checkcontentupdate) inserts rows by column name.
-- Text columns that readers compare with "" are NOT NULL DEFAULT ''. lat/longt are read with getFloat.
-- Tag = bitmask of audience tags (bit n = Tags.TagId n; 63 = all six).
PRAGMA user_version = 4;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Tags (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', IsShown INTEGER NOT NULL DEFAULT 1, TagId INTEGER NOT NULL);
CREATE TABLE Menu (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', Icon TEXT NOT NULL DEFAULT '', Ordering INTEGER NOT NULL DEFAULT 0, IsShown INTEGER NOT NULL DEFAULT 1);
CREATE TABLE Contact (_id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT '', address TEXT NOT NULL DEFAULT '', lat REAL, longt REAL, tel1 TEXT NOT NULL DEFAULT '', tel2 TEXT NOT NULL DEFAULT '', title1 TEXT NOT NULL DEFAULT '', title1_url TEXT NOT NULL DEFAULT '', title2 TEXT NOT NULL DEFAULT '', title2_url TEXT NOT NULL DEFAULT '', email TEXT NOT NULL DEFAULT '', Ordering INTEGER NOT NULL DEFAULT 0);
CREATE TABLE OpenDayMenu (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', IsShown INTEGER NOT NULL DEFAULT 1);
CREATE TABLE OpenDayDataGroup (_id INTEGER PRIMARY KEY, Header TEXT NOT NULL DEFAULT '', Ordering INTEGER NOT NULL DEFAULT 0);
-- getOpenDayDataByid reads title2 and title2_url both from column 12 and email from 13; title2_url is kept last.
CREATE TABLE OpenDayData (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', DataGroupId INTEGER NOT NULL, Ordering INTEGER NOT NULL DEFAULT 0, OpenDayTime TEXT NOT NULL DEFAULT '', address TEXT NOT NULL DEFAULT '', lat REAL, longt REAL, tel1 TEXT NOT NULL DEFAULT '', tel2 TEXT NOT NULL DEFAULT '', title1 TEXT NOT NULL DEFAULT '', title1_url TEXT NOT NULL DEFAULT '', title2 TEXT NOT NULL DEFAULT '', email TEXT NOT NULL DEFAULT '', title2_url TEXT NOT NULL DEFAULT '');
CREATE TABLE OpenDayTimetable (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', Date TEXT NOT NULL DEFAULT '', Time TEXT NOT NULL DEFAULT '', Location TEXT NOT NULL DEFAULT '', DataId INTEGER NOT NULL, Ordering INTEGER NOT NULL DEFAULT 0);
CREATE TABLE Event (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', Date TEXT NOT NULL DEFAULT '', Time TEXT NOT NULL DEFAULT '', address TEXT NOT NULL DEFAULT '', lat REAL, longt REAL, link TEXT NOT NULL DEFAULT '', Tag INTEGER NOT NULL DEFAULT 63, Ordering INTEGER NOT NULL DEFAULT 0);
-- Date is 'yyyy-MM-dd HH:mm:ss' (GMT+8); IsKeydate 1 = key date, 0 = exam the user can pick.
CREATE TABLE Keydate (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', Date TEXT NOT NULL, Link TEXT NOT NULL DEFAULT '', Ordering INTEGER NOT NULL DEFAULT 0, Tag INTEGER NOT NULL DEFAULT 63, IsKeydate INTEGER NOT NULL DEFAULT 1);
CREATE TABLE Procedures (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL DEFAULT '', DateTime TEXT NOT NULL DEFAULT '', Ordering INTEGER NOT NULL DEFAULT 0, Tag INTEGER NOT NULL DEFAULT 63);
-- FileUrl is relative to the serverRoot string (no leading slash).
CREATE TABLE Pdf (_id INTEGER PRIMARY KEY, Title TEXT NOT NULL DEFAULT '', FileUrl TEXT NOT NULL DEFAULT '', Ordering INTEGER NOT NULL DEFAULT 0, Tag INTEGER NOT NULL DEFAULT 63);
CREATE TABLE Course (_id INTEGER PRIMARY KEY, Link TEXT);
CREATE TABLE InterviewTips (_id INTEGER PRIMARY KEY, Link TEXT);
CREATE TABLE OpenDayTalk (_id INTEGER PRIMARY KEY, Link TEXT);

INSERT INTO Tags VALUES (1, '中三學生', 1, 0);
INSERT INTO Tags VALUES (2, '中四學生', 1, 1);
INSERT INTO Tags VALUES (3, '中五學生', 1, 2);
INSERT INTO Tags VALUES (4, '中六學生', 1, 3);
INSERT INTO Tags VALUES (5, '家長', 1, 4);
INSERT INTO Tags VALUES (6, '老師', 1, 5);

INSERT INTO Menu VALUES (1, '開放日', 'icon1', 1, 1);
INSERT INTO Menu VALUES (2, '活動預告', 'icon2', 2, 1);
INSERT INTO Menu VALUES (3, '重要日期', 'icon3', 3, 1);
INSERT INTO Menu VALUES (4, '收生程序', 'icon4', 4, 1);
INSERT INTO Menu VALUES (5, '課程資料', 'icon5', 5, 1);
INSERT INTO Menu VALUES (6, '課程小冊子', 'icon6', 6, 1);
INSERT INTO Menu VALUES (7, '重要訊息', 'icon7', 7, 1);
INSERT INTO Menu VALUES (8, '問問V娃', 'icon8', 8, 1);
INSERT INTO Menu VALUES (9, '粉絲專頁', 'icon9', 9, 1);
INSERT INTO Menu VALUES (10, 'Channel VTC', 'icon10', 10, 1);
INSERT INTO Menu VALUES (11, '聯絡我們', 'icon11', 11, 1);
INSERT INTO Menu VALUES (12, '設定', 'icon12', 12, 1);
INSERT INTO Menu VALUES (13, '面試攻略', '', 13, 0);

INSERT INTO Contact VALUES (1, '招生處', '九龍觀塘道 1 號', 22.3120, 114.2250, '2345 6789', '', '招生網頁', '127.0.0.1:8089/pages/contact/admission.html', '', '', 'admission@college.example', 1);

INSERT INTO OpenDayMenu VALUES (1, '開放日時間表及節目', 1);
INSERT INTO OpenDayMenu VALUES (2, '學科講座報名', 1);
INSERT INTO OpenDayMenu VALUES (3, '理想學科大測試', 1);
INSERT INTO OpenDayMenu VALUES (4, '開放日聯絡我們', 1);

INSERT INTO OpenDayDataGroup VALUES (1, '2027年1月9日（星期六）', 1);
INSERT INTO OpenDayData VALUES (1, '觀塘分校', 1, 1, '上午10時至下午5時', '九龍觀塘道 1 號', 22.3120, 114.2250, '2345 6789', '', '分校網頁', '127.0.0.1:8089/pages/openday/kwuntong.html', '', 'kt@college.example', '');
INSERT INTO OpenDayTimetable VALUES (1, '工程學科講座', '2027-01-09', '10:30-11:30', '演講廳 A', 1, 1);
INSERT INTO OpenDayTimetable VALUES (2, '設計工作坊', '2027-01-09', '14:00-15:00', '設計室 3', 1, 2);

INSERT INTO Event VALUES (1, '升學講座', '2027-01-16', '14:30-16:00', '九龍觀塘道 1 號', 22.3120, 114.2250, 'http://127.0.0.1:8089/pages/event/1.html', 63, 1);

INSERT INTO Keydate VALUES (1, '網上報名開始', '2027-01-04 12:00:00', 'http://127.0.0.1:8089/pages/keydate/apply.html', 1, 63, 1);
INSERT INTO Keydate VALUES (2, '中文科筆試', '2027-04-21 12:00:00', '', 2, 12, 0);
INSERT INTO Keydate VALUES (3, '英文科筆試', '2027-04-23 12:00:00', '', 3, 12, 0);

INSERT INTO Procedures VALUES (1, '網上報名', '2027年1月4日至2月28日', 1, 63);
INSERT INTO Procedures VALUES (2, '面試', '2027年3月至4月', 2, 63);

INSERT INTO Pdf VALUES (1, '工程課程小冊子', 'pages/leaflet/engineering.html', 1, 63);

INSERT INTO Course VALUES (1, 'http://127.0.0.1:8089/pages/course/index.html');
INSERT INTO InterviewTips VALUES (1, 'http://127.0.0.1:8089/pages/interview/tips.html');
INSERT INTO OpenDayTalk VALUES (1, 'http://127.0.0.1:8089/pages/openday/talk.html');
