-- Seed data to try the app with. Call dates fall in the app's three-day window from the day the
-- stand-ins start. Feed sheet 1000003 was already mixed at the static TMR.
INSERT INTO mst_truck VALUES ('WG-01', 'P100'), ('WG-02', 'P100'), ('WG-03', 'P200');
INSERT INTO op_pengawas VALUES ('SUPL01', 'Andi'), ('SUPL02', 'Rina'), ('TMR01', 'Budi'), ('TMR02', 'Sari'),
    ('D001', 'Joko'), ('D002', 'Agus');
INSERT INTO op_pengawas_status SELECT OPRID FROM op_pengawas;
INSERT INTO op_loader VALUES ('L01', 'Dedi'), ('L02', 'Eko');

INSERT INTO feed_sheet VALUES
    (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '1000001', '202B07', 'CO-SILASE-N01', 'Silase Jagung', 600, 'KDG-A', '10'),
    (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '1000001', '202B07', 'CO-KONSEN-N01', 'Konsentrat', 350, 'KDG-A', '20'),
    (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '1000001', '202B07', 'CO-MOLASS-N01', 'Molasses', 50, 'KDG-A', '30'),
    (FORMATDATETIME(DATEADD('DAY', -1, CURRENT_DATE), 'yyyyMMdd'), '1000002', '203B02', 'CO-SILASE-N01', 'Silase Jagung', 700, 'KDG-B', '10'),
    (FORMATDATETIME(DATEADD('DAY', -1, CURRENT_DATE), 'yyyyMMdd'), '1000002', '203B02', 'CO-MOLASS-N01', 'Molasses', 40, 'KDG-B', '20'),
    (FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyyMMdd'), '1000003', '204B01', 'CO-SILASE-N01', 'Silase Jagung', 500, 'KDG-C', '10'),
    (FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyyMMdd'), '1000003', '204B01', 'CO-MOLASS-N01', 'Molasses', 30, 'KDG-C', '20');

INSERT INTO realisasi_header VALUES
    ('1000003', 'SUPL01', 'TMR01', FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyy-MM-dd') || ' 07:00:00', '1', 'WG-02', 'D001', FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyy-MM-dd') || ' 08:00:00', '0');
INSERT INTO realisasi_detail VALUES
    ('1000003', '10', 'SUPL01', 'L01', 'CO-SILASE-N01', '500', '498', '498', '0', FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyy-MM-dd') || ' 07:30:00'),
    ('1000003', '20', 'SUPL01', 'L01', 'CO-MOLASS-N01', '30', '31', '529', '0', FORMATDATETIME(DATEADD('DAY', -2, CURRENT_DATE), 'yyyy-MM-dd') || ' 07:45:00');

INSERT INTO distribusi_plan VALUES
    ('1000001', 'KDG-A', 'R-01', 'J1', 'P01', '400', '0'),
    ('1000001', 'KDG-A', 'R-01', 'J2', 'P02', '350', '0'),
    ('1000001', 'KDG-A', 'R-01', 'J3', 'P03', '250', '0'),
    ('1000002', 'KDG-B', 'R-02', 'J1', 'P11', '500', '0'),
    ('1000002', 'KDG-B', 'R-02', 'J2', 'P12', '240', '0'),
    ('1000003', 'KDG-C', 'R-03', 'J1', 'P21', '300', '0'),
    ('1000003', 'KDG-C', 'R-03', 'J2', 'P22', '230', '0');
